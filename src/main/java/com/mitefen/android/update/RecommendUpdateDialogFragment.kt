/*
 * Non-cancellable dialog that recommends an update. Its continue button starts a flexible in-app
 * update through the hosting BaseActivity. Its later button flags a pending update for the
 * settings drawer and closes the dialog. Each onStart creates an AppUpdateManager and queries it,
 * storing the info only when an update is available; onContinueClick returns silently until then.
 * On a configuration change the dialog replaces itself with a fresh instance.
 */
package com.mitefen.android.update

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

@Suppress("MemberVisibilityCanBePrivate")
class RecommendUpdateDialogFragment : AppCompatDialogFragment() {
	private var appUpdateInfo: AppUpdateInfo? = null
	private var appUpdateManager: AppUpdateManager? = null

	companion object {
		fun newInstance(): RecommendUpdateDialogFragment = RecommendUpdateDialogFragment()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_recommend_update, container, false)
		// The transparent background removes the default window fill behind the layout, and the
		// title feature has to be requested before the dialog's content view is set, which happens
		// after onCreateView returns.
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
		return view
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		// The new instance inflates the layout again for the new configuration; dismissing with
		// state loss allowed keeps the swap from throwing if state has already been saved.
		activity?.supportFragmentManager?.let {
			newInstance().show(it, "RecommendUpdateDialogFragment")
			dismissAllowingStateLoss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Back presses and taps outside cannot close the dialog; within this class only
		// onUpdateLaterClick dismisses it.
		isCancelable = false
	}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

		this.view!!.findViewById<TextView>(R.id.fragment_recommend_update_body).text = MiteFenApplication.appControlUpdate?.messageRecommend
		this.view!!.findViewById<Button>(R.id.fragment_recommend_update_button).setOnClickListener {
			onContinueClick()
		}
		this.view!!.findViewById<Button>(R.id.fragment_recommend_update_later).setOnClickListener {
			onUpdateLaterClick()
		}
    }

	override fun onStart() {
		super.onStart()

		context?.let { appUpdateManager = AppUpdateManagerFactory.create(it) }
		appUpdateManager?.let { checkUpdateAvailability(it) }
	}

	fun checkUpdateAvailability(appUpdateManager: AppUpdateManager) {
		val appUpdateInfoTask = appUpdateManager.appUpdateInfo
		appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				this.appUpdateInfo = appUpdateInfo
			}
		}
	}

	fun onContinueClick() {
		// Null until the query in checkUpdateAvailability reports UPDATE_AVAILABLE, so a tap
		// before then does nothing.
		val appUpdateInfo = this.appUpdateInfo ?: return
		(activity as? BaseActivity)?.requestUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE, resources.getInteger(R.integer.recommend_update_request_code))
	}

	fun onUpdateLaterClick() {
		(activity as? BaseActivity)?.setSettingsPendingUpdateDrawer(true)
		dismissAllowingStateLoss()
	}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
