/*
 * Blocking screen that shows the forced-update message and starts an immediate in-app update when
 * the user taps continue. On each resume it asks the inherited appUpdateManager for update info
 * and keeps that info only when an update is available. The button does nothing until that query
 * succeeds. Going back leaves the app rather than returning to an earlier screen.
 */
package com.mitefen.android.update

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

@Suppress("MemberVisibilityCanBePrivate")
class ForceUpdateActivity : BaseActivity() {

    override fun getToolbar(): Toolbar? = null

    @BindView(R.id.activity_force_update_body)
    internal lateinit var bodyTextView: TextView

    @BindView(R.id.activity_force_update_continue)
    internal lateinit var continueButton: Button

    private var appUpdateInfo: AppUpdateInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        ButterKnife.bind(this)

        bodyTextView.text = MiteFenApplication.appControlUpdate?.messageForce

        continueButton.setOnClickListener {
            appUpdateInfo?.let {
                requestUpdate(it, AppUpdateType.IMMEDIATE, resources.getInteger(R.integer.force_update_request_code))
            }
        }
    }

	override fun onResume() {
		super.onResume()

		// Skipped when the inherited manager is null, which leaves appUpdateInfo unset and the
		// continue button inert.
		appUpdateManager?.let { checkForceUpdateAvailability(it) }
	}

	private fun checkForceUpdateAvailability(appUpdateManager: AppUpdateManager) {
		val appUpdateInfoTask = appUpdateManager.appUpdateInfo
		appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				this.appUpdateInfo = appUpdateInfo
			}
		}
	}

	override fun onBackPressed() {
		super.onBackPressed()

		// finishAffinity also closes the activities below this one in the task, so the user cannot
		// get past this screen by going back.
		finishAffinity()
	}
}
