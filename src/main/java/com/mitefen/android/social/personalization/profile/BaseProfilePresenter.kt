/*
 * Loads a profile through a LoaderManager and gates avatar photo editing behind a remote-config
 * feature check. start() recreates the loader under the id each subclass supplies. onCreateLoader
 * shows the loading indicator and hands back the injected loader, and onLoadFinished hides it,
 * stores the result in me and shows the profile or an error. An avatar click either opens photo
 * selection or shows an account or pro upsell tagged with UPSELL_REQUEST_PRIVILEGED_PHOTO, and
 * onUpsellResult opens photo selection once that upsell returns RESULT_OK.
 */
package com.mitefen.android.social.personalization.profile

import android.app.Activity
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.mitefen.android.social.Me
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.firebase.RemoteConfigRepository
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError

abstract class BaseProfilePresenter constructor(
    private val myProfileLoader: MyProfileLoader,
    internal val myProfileRepository: MyProfileRepository,
    internal val remoteConfigRepository: RemoteConfigRepository,
    private val loaderManager: LoaderManager,
    internal val view: ProfileContract.View
) : LoaderManager.LoaderCallbacks<Catchable<Me, LoaderError>>,
        ProfileContract.Presenter {

    /**
     * Null until a load succeeds; a failed load leaves the previous value in place.
     */
    open var me: Me? = null

    abstract fun getProfileLoaderId() : Int

    override fun onAvatarPhotoClicked() {
        remoteConfigRepository.authorizeFeatureAccess(
            "edit_profile_requirement",
            object : MiteFenAccountUtils.AuthorizationListener {
                override fun onAuthorized(featureCode: String?) {
                    view.showPhotoSelectionUi()
                }

                override fun onAccountRequired(featureCode: String?) {
                    view.showAccountUpsell(UPSELL_REQUEST_PRIVILEGED_PHOTO)
                }

                override fun onProRequired(featureCode: String?) {
                    view.showProUpsell(UPSELL_REQUEST_PRIVILEGED_PHOTO)
                }
            }
        )
    }

    /**
     * Ignores id and args and returns the same injected loader instance every time.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): MyProfileLoader {
        view.setLoadingIndicator(true)
        return myProfileLoader
    }

    override fun onLoadFinished(
        loader: Loader<Catchable<Me, LoaderError>>,
        catchable: Catchable<Me, LoaderError>?
    ) {
        view.setLoadingIndicator(false)
        try {
            // If reading value throws LoaderError, me keeps its earlier value; an error with a
            // null message shows nothing.
            me = catchable?.value
            me?.also { view.showProfile(it) }
        } catch (e: LoaderError) {
            e.message?.also { view.showProfileError(it) }
        }
    }

    override fun start() {
        // Recreate the loader on every start instead of reusing an existing one.
        if (null != loaderManager.getLoader<Catchable<Me, LoaderError>>(getProfileLoaderId())) {
            loaderManager.destroyLoader(getProfileLoaderId())
        }
        loaderManager.initLoader(getProfileLoaderId(), null, this)
    }

    override fun onUpsellResult(requestCode: Int, resultCode: Int) {
        when {
            // A cancelled or failed upsell does nothing, and unknown request codes are ignored.
            resultCode != Activity.RESULT_OK -> return
            requestCode == UPSELL_REQUEST_PRIVILEGED_PHOTO -> view.showPhotoSelectionUi()
        }
    }

    companion object {
        const val UPSELL_REQUEST_PRIVILEGED_PHOTO = 10
    }
}
