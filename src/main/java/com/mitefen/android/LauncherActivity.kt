/*
 * Routes the user at app launch. It first asks MiteFenApplication to refresh remote config, then
 * sends logged-out users to AuthenticationActivity, checks a Facebook-token login with an
 * asynchronous Graph "me" request before choosing a route, and sends other logged-in users
 * straight on. goToHome opens KillSwitchActivity instead of HomescreenActivity when the remote
 * config flag "app_version_disabled" is true, and goToLogin forwards any Graph error message.
 * Every route ends with finish(), so this activity does not stay on the back stack.
 */
package com.mitefen.android

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.authentication.controller.AuthenticationActivity
import com.mitefen.android.onboarding.KillSwitchActivity
import com.mitefen.android.util.MiteFenAccountUtils
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse

import org.json.JSONObject

class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MiteFenApplication.forceRemoteConfigRefresh()
        checkAppAndLoginStatus()
    }

    //@point Login Status
    fun checkAppAndLoginStatus() {
        if(MiteFenAccountUtils.isLoggedIn()) {

            if(MiteFenAccountUtils.isLoggedInWithFBAccessToken()) {
                val accessToken : AccessToken? = AccessToken.getCurrentAccessToken()
                AccessToken.getCurrentAccessToken()

                // Nothing is routed and the activity stays open until onCompleted runs.
                GraphRequest.newMeRequest(accessToken, object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        // A null response counts as a failed check and goes to login with no
                        // message.
                        if(response == null) goToLogin()
                        else {
                            if(response.error == null) {
                                goToHome()
                            }
                            else {
                                // The Graph error text reaches the login screen as the
                                // FbResponseMessage extra.
                                goToLogin(response.error!!.errorMessage)
                            }
                        }

                    }

                }).executeAsync()
            }
            else{
                goToHome()
            }
        }
        else {
            goToLogin()
        }
    }

    //@point Go To -Home, -Login
    fun goToHome() {
        MiteFenAccountUtils.isProUser()
        // The flag is read when goToHome runs, on both the Facebook and the plain login path.
        if(MiteFenApplication.remoteConfig.getBoolean("app_version_disabled")) {
            val killSwitchIntent = Intent(this, KillSwitchActivity::class.java)
            // Clearing the task leaves the kill switch screen alone, so Back cannot return to the
            // launcher.
            killSwitchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(killSwitchIntent)
            finish()
            return
        }
        val intent = Intent(this@LauncherActivity, HomescreenActivity::class.java)
        intent.flags =  Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
    fun goToLogin(responseMessage : String? = null) {
        // Reuses the launching intent so its extras and data reach AuthenticationActivity; a new
        // intent is built only if getIntent() returns null.
        val intent = getIntent() ?: Intent(this@LauncherActivity, AuthenticationActivity::class.java)
        intent.setClass(this@LauncherActivity, AuthenticationActivity::class.java)
        intent.putExtra("FbResponseMessage", responseMessage)

        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(this, R.anim.fade_in_medium, R.anim.fade_out_fast).toBundle())
        finish()
    }
}
