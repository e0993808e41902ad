/*
 * Entry activity that takes an incoming intent and forwards it to the screen IntentParser chooses.
 * Signed-in users are checked against the app_version_disabled remote-config flag. If the flag is
 * set they go to KillSwitchActivity; otherwise a credential or profile service starts and the
 * intent is routed. Other users are sent to AuthenticationActivity for a result, and
 * onActivityResult routes the returned intent on success or finishes otherwise.
 */
package com.mitefen.android.util.intent

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.authentication.controller.AuthenticationActivity
import com.mitefen.android.authentication.model.service.MiteFenTokenExchangeJobIntentService
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService
import com.mitefen.android.onboarding.KillSwitchActivity
import com.mitefen.android.util.MiteFenAccountUtils

class IntentActivity : Activity() {

  companion object {
        /**
         * Extra key naming where the intent came from; routing falls back to "Android System" when
         * the extra is absent.
         */
        val FROM_SOURCE = "FromSourceKey"
  }

  override fun onCreate(savedInstanceBundle: Bundle?) {
    super.onCreate(savedInstanceBundle)
    if (intent == null) {
        finish()
    }
    if (MiteFenAccountUtils.isLoggedIn()) {
        // When the kill-switch flag is true, the incoming intent is never routed.
        if (MiteFenApplication.remoteConfig.getBoolean("app_version_disabled")) {
            val newIntent = Intent(this, KillSwitchActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK wipes the existing task, so back navigation cannot
            // return to earlier screens.
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(newIntent)
            finish()
        } else {
            // Basic-auth sessions start a token exchange; other signed-in sessions refresh the
            // user profile.
            if (MiteFenAccountUtils.isLoggedInWithBasicAuth()) {
                MiteFenTokenExchangeJobIntentService.start()
            } else {
                UserProfileJobIntentService.startServiceToUpdateUserProfile(this)
            }
            routeToAppropriateActivity(intent)
        }
    } else {
        // The authentication screen gets a copy of the incoming intent (without its flags) and
        // hands it back on success, so onActivityResult routes it only after sign-in.
        var activity: Intent? = Intent(intent).setClass(this, AuthenticationActivity::class.java).setFlags(0)
        // The request code comes from a resource integer, and onActivityResult must compare
        // against the same value.
        startActivityForResult(activity, resources.getInteger(R.integer.authentication_required))
    }
  }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resources.getInteger(R.integer.authentication_required)) {
            // Only RESULT_OK with non-null data is routed; any other result code for this request
            // finishes the activity.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    routeToAppropriateActivity(data)
                }
            } else {
                // onCancelled!
                finish()
            }
        }
    }

  /**
   * The source label passed to IntentParser is the FROM_SOURCE extra, or "Android System" when
   * that extra is missing.
   */
  fun routeToAppropriateActivity(intent: Intent) {

      val fromSourceKey = Companion.FROM_SOURCE

      val newIntent = IntentParser.getIntent(this, intent, if (intent.hasExtra(fromSourceKey)) {
          intent.getStringExtra(fromSourceKey)
      } else {
          "Android System"
      })

      // The activity finishes whether or not a target intent was found, so it never stays on
      // screen after routing.
      if (newIntent != null) {
          startActivity(newIntent)
          finish()
      } else {
          finish()
      }
  }
}
