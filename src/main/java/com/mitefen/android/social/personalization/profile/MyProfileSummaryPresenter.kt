/*
 * Drives the profile summary screen for the Me profile, relying on BaseProfilePresenter for
 * loading and adding an edit action gated by remote config. Constructing it registers itself as
 * the view's presenter. An edit click asks RemoteConfigRepository to authorize the
 * edit_profile_requirement feature. On authorization the detail view opens with the loaded
 * profile; otherwise a pro or account upsell starts under request code 200. That upsell's outcome
 * comes back through onUpsellResult, which opens the detail view on RESULT_OK or shows the
 * unauthorized state.
 */
package com.mitefen.android.social.personalization.profile

import android.app.Activity

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mitefen.android.R
import com.mitefen.android.social.Me
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.firebase.RemoteConfigRepository
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError

class MyProfileSummaryPresenter(
    myProfileLoader: MyProfileLoader,
    myProfileRepository: MyProfileRepository,
    remoteConfigRepository: RemoteConfigRepository,
    loaderManager: LoaderManager,
    val myView: ProfileContract.SummaryView
) : BaseProfilePresenter(myProfileLoader, myProfileRepository, remoteConfigRepository, loaderManager, myView), ProfileContract.SummaryPresenter {
    init {
        myView.presenter = this
    }

    companion object {
        /**
         * Resource id that getProfileLoaderId hands to the base presenter as the id of this
         * screen's profile loader.
         */
        private const val MY_PROFILE_LOADER_ID = R.id.my_profile_summary_loader
        private const val REQUEST_CODE_FEATURE_ACCESS = 200
    }
    override fun getProfileLoaderId(): Int {
        return MY_PROFILE_LOADER_ID
    }

    override fun onEditClicked() {
        remoteConfigRepository.authorizeFeatureAccess("edit_profile_requirement",
                object : MiteFenAccountUtils.AuthorizationListener {
                    override fun onAuthorized(loginWebUrl: String?) {
                        // If the profile has not loaded yet, me is null and the click does
                        // nothing.
                        me?.let { userProfile ->
                            myView.showDetailView(userProfile)
                        }
                    }

                    override fun onProRequired(upgradeMessage: String?) {
                        myView.showProUpsell(REQUEST_CODE_FEATURE_ACCESS)
                    }

                    override fun onAccountRequired(registerWebUrl: String?) {
                        myView.showAccountUpsell(REQUEST_CODE_FEATURE_ACCESS)
                    }
                })
    }

    override fun onUpsellResult(requestCode: Int, resultCode: Int) {
        // The base class sees every result first; the block below reacts only to request code 200.
        super.onUpsellResult(requestCode, resultCode)

        if (requestCode == REQUEST_CODE_FEATURE_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                me?.let { userProfile ->
                    myView.showDetailView(userProfile)
                }
            } else {
                view.showUnauthorized()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Catchable<Me, LoaderError>>) {
    }
}
