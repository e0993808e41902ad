/*
 * Presenter for the profile detail screen that keeps two copies of the user: a working `me` that
 * the view edits, and a snapshot `originalMe` of the last values sent. The `...Changed` handlers
 * only write into the working copy. The `...Entered` and selection handlers validate, compare with
 * the snapshot, send any difference to the repository and then advance the snapshot. `start()`
 * asks remote config for access before loading household members and eating style options into the
 * view; a refusal leads to an upsell, and a failed upsell ends in `showUnauthorized()`.
 */
package com.mitefen.android.social.personalization.profile

import android.app.Activity
import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mitefen.android.R
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.household.HouseholdMember
import com.mitefen.android.social.personalization.household.MyHouseholdLoader
import com.mitefen.android.social.personalization.household.MyHouseholdRepository
import com.mitefen.android.social.personalization.tastepreferences.EatingStyleOption
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptions
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsLoader
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.firebase.RemoteConfigRepository
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.LoaderError

import java.util.ArrayList

import org.apache.commons.validator.routines.EmailValidator
import org.apache.commons.validator.routines.UrlValidator

/**
 * Registers itself as the view's presenter in `init`. The profile loader, repository and remote
 * config are handed to `BaseProfilePresenter`, and the code here reaches them through the base.
 */
class MyProfileDetailPresenter(
    myProfileLoader: MyProfileLoader,
    myProfileRepository: MyProfileRepository,
    private val householdLoader: MyHouseholdLoader,
    private val householdRepository: MyHouseholdRepository,
    private val preferenceOptionsLoader: PreferenceOptionsLoader,
    remoteConfigRepository: RemoteConfigRepository,
    private val loaderManager: LoaderManager,
    val preferencesView: MyProfileDetailContract.View,
) : BaseProfilePresenter(myProfileLoader, myProfileRepository, remoteConfigRepository, loaderManager, preferencesView), MyProfileDetailContract.Presenter {

    companion object {
        private const val HOUSEHOLD_LOADER_ID = R.id.my_household_loader_id
        private const val EATING_STYLE_LOADER_ID = R.id.eating_style_loader_id
        /**
         * Request code for both the account and the pro upsell, so `onUpsellResult` treats a
         * refusal of either one the same way.
         */
        private const val MY_PROFILE_UPSELL_CODE = 100
    }

    /**
     * Only the first non-null assignment takes a copy as the snapshot. If `me` is set to A and
     * then to B, `originalMe` stays a copy of A.
     */
    override var me: Me? = null
        set(value) {
            if (field == null && value != null) originalMe = value.copy()
            field = value
        }
    /**
     * Baseline for every "did this change" check. It is advanced as soon as an update request is
     * issued, without waiting for the callback.
     */
    private var originalMe: Me? = null
    var eatingStyles: ArrayList<EatingStyleOption>? = null
    var household: ArrayList<HouseholdMember>? = null
    var isFirstLoad: Boolean = false

    init {
        preferencesView.presenter = this
        isFirstLoad = true
    }

    /**
     * The invite goes out only after the view has been told the address was accepted. An invalid
     * address returns after showing the error, and no request is made.
     */
    override fun onUserEmailEnteredForHousehold(email: String) = when {
        !EmailValidator.getInstance().isValid(email) -> preferencesView.showHouseholdInviteEmailInvalid()
        else -> {
            preferencesView.showHouseholdInviteEmailAccepted()
            householdRepository.inviteToHousehold(email)
        }
    }

    override fun onEmailChanged(email: String) {
        me?.personalData?.email = email
    }

    override fun onFirstNameChanged(firstName: String) {
        me?.profile?.firstName = firstName
    }

    override fun onLastNameChanged(lastName: String) {
        me?.profile?.lastName = lastName
    }

    override fun onWebsiteChanged(webUrl: String) {
        me?.profile?.homeUrl = webUrl
    }

    override fun onAboutMeChanged(aboutMeDescription: String) {
        me?.profile?.bio = aboutMeDescription
    }

    /**
     * The email is first written into the working copy. The repository validates it only if it
     * differs from the snapshot. On success the whole `personalData` captured here is sent and the
     * snapshot's email is advanced. On failure the snapshot is left as it was, so entering the
     * same address again retries.
     */
    override fun onEmailEntered(email: String) {
        me?.personalData?.email = email
        val personalData = me?.personalData
        if (personalData != null && originalMe?.personalData?.email != personalData.email) {
            myProfileRepository.validateEmail(email, object : MyProfileRepository.EmailValidationCallback {
                override fun onEmailInvalid(error: String) = preferencesView.showEmailError(error)
                override fun onEmailValid() {
                    myProfileRepository.updatePersonalData(personalData, object : MyProfileRepository.ErrorCallback {
                        override fun onUpdateFailure(error: String) = preferencesView.showUpdateError(error)
                    })
                    originalMe?.personalData?.email = personalData.email
                }
            })
        }
    }

    /**
     * Empty input returns at once, so no update is sent for a cleared name.
     */
    override fun onFirstNameEntered(firstName: String) {
        if (firstName.isEmpty()) return
        me?.profile?.firstName = firstName
        if (originalMe?.profile?.firstName != firstName) postProfileChange()
    }

    override fun onLastNameEntered(lastName: String) {
        if (lastName.isEmpty()) return
        me?.profile?.lastName = lastName
        if (originalMe?.profile?.lastName != lastName) postProfileChange()
    }

    override fun onWebsiteEntered(webUrl: String) {
        // The value must also pass `UrlValidator` with its default schemes, so a bare host such as
        // `example.com` with no scheme is ignored.
        if (webUrl.isEmpty() || !UrlValidator.getInstance().isValid(webUrl)) return
        me?.profile?.homeUrl = webUrl
        if (originalMe?.profile?.homeUrl != webUrl) postProfileChange()
    }

    override fun onAboutMeEntered(aboutMeDescription: String) {
        if (aboutMeDescription.isEmpty()) return
        me?.profile?.bio = aboutMeDescription
        if (originalMe?.profile?.bio != aboutMeDescription) postProfileChange()
    }

    /**
     * Does nothing while `me` has no preferences. Only the option's key is stored, and a request
     * is sent only when that key differs from the snapshot's.
     */
    override fun onEatingStyleSelected(option: EatingStyleOption) {
        val preferences = me?.preferences
        if (preferences != null) {
            preferences.eatingStyle = option.key
            if (originalMe?.preferences?.eatingStyle != preferences.eatingStyle) {
                myProfileRepository.updatePreferences(preferences, object : MyProfileRepository.ErrorCallback {
                    override fun onUpdateFailure(error: String) = preferencesView.showUpdateError(error)
                })
                originalMe?.preferences?.eatingStyle = preferences.eatingStyle
            }
        }
    }

    /**
     * Sends the whole profile object even if only one field changed. It then copies all four
     * editable fields into the snapshot, so the next `...Entered` comparison is against what was
     * just sent.
     */
    fun postProfileChange() {
        me?.profile?.let {
            myProfileRepository.updateProfile(it, object : MyProfileRepository.ErrorCallback {
                override fun onUpdateFailure(error: String) = preferencesView.showUpdateError(error)
            })
            originalMe?.profile?.apply {
                firstName = it.firstName
                lastName = it.lastName
                homeUrl = it.homeUrl
                bio = it.bio
            }
        }
    }

    /**
     * A member with a null email cannot be removed, and the call is skipped.
     */
    override fun onHouseholdMemberSwipedToRemove(member: HouseholdMember) {
        member.email?.let { householdRepository.removeFromHousehold(it) }
    }

    override fun onWebsiteClicked(webUrl: String) {
        if (webUrl.isEmpty()) return
        preferencesView.showWebsite(webUrl)
    }

    /**
     * The base `start()` runs first. Both loaders are set up only after access is authorized.
     */
    override fun start() {
        super.start()
        remoteConfigRepository.authorizeFeatureAccess("edit_profile_requirement", object : MiteFenAccountUtils.AuthorizationListener {
            override fun onAuthorized(value: String?) {
                // Destroying an existing loader makes `initLoader` call `onCreateLoader` again
                // instead of reusing the earlier loader and its delivered result.
                if (loaderManager.getLoader<Any>(HOUSEHOLD_LOADER_ID) != null) loaderManager.destroyLoader(HOUSEHOLD_LOADER_ID)
                loaderManager.initLoader(HOUSEHOLD_LOADER_ID, null, object : LoaderManager.LoaderCallbacks<ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>> {
                    override fun onCreateLoader(id: Int, args: Bundle?) = householdLoader
                    override fun onLoadFinished(loader: Loader<ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>>, data: ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>) {
                        try {
                            // Reading `value` is where a load failure surfaces as a `LoaderError`.
                            // In that case a household error is shown only when it carries a
                            // message.
                            household = data.value
                            household?.run { preferencesView.showHousehold(this) }
                        } catch (e: LoaderError) {
                            e.message?.let(preferencesView::showHouseholdError)
                        }
                    }

                    override fun onLoaderReset(loader: Loader<ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>>) { /* Required for implementation, but no-op. */
                    }
                })

                if (loaderManager.getLoader<Any>(EATING_STYLE_LOADER_ID) != null) loaderManager.destroyLoader(EATING_STYLE_LOADER_ID)
                loaderManager.initLoader(EATING_STYLE_LOADER_ID, null, object : LoaderManager.LoaderCallbacks<Catchable<PreferenceOptions, LoaderError>> {
                    override fun onCreateLoader(id: Int, args: Bundle?) = preferenceOptionsLoader
                    override fun onLoadFinished(loader: Loader<Catchable<PreferenceOptions, LoaderError>>, data: Catchable<PreferenceOptions, LoaderError>) {
                        try {
                            // `indexOfFirst` returns -1 when no option key matches the user's
                            // eating style, including when `me` is not loaded yet. The view
                            // receives that -1 unchanged.
                            eatingStyles = data.value.eatingStyle?.options
                            eatingStyles?.run {
                                val index = indexOfFirst { it.key == me?.preferences?.eatingStyle }
                                preferencesView.showEatingStyleOptions(this, index)
                            }
                        } catch (e: LoaderError) {
                            // SOFT ERROR
                        }
                    }

                    override fun onLoaderReset(loader: Loader<Catchable<PreferenceOptions, LoaderError>>) { /* Required for implementation, but no-op. */
                    }
                })
            }

            // Both refusals reuse `MY_PROFILE_UPSELL_CODE`, and `onUpsellResult` checks for it.
            override fun onAccountRequired(value: String?) = view.showAccountUpsell(MY_PROFILE_UPSELL_CODE)

            override fun onProRequired(value: String?) = view.showProUpsell(MY_PROFILE_UPSELL_CODE)
        })
    }

    /**
     * Fallback snapshot in case `me` was set without the setter producing one. If `me` is still
     * null, `originalMe` stays null, and every comparison above then sees a difference.
     */
    override fun onLoadFinished(loader: Loader<Catchable<Me, LoaderError>>, catchable: Catchable<Me, LoaderError>?) {
        super.onLoadFinished(loader, catchable)
        if (originalMe == null) originalMe = me?.copy()
    }

    override fun onUpsellResult(requestCode: Int, resultCode: Int) {
        super.onUpsellResult(requestCode, resultCode)
        // Any non-OK result for this code, such as the user cancelling, shows the unauthorized
        // state. Other request codes are left to the base class.
        if (requestCode == MY_PROFILE_UPSELL_CODE && resultCode != Activity.RESULT_OK) view.showUnauthorized()
    }

    /**
     * Id under which the base class registers the loader for `Me`. It is separate from the
     * household and eating style ids.
     */
    override fun getProfileLoaderId() = R.id.my_preferences_loader_id

    override fun onLoaderReset(loader: Loader<Catchable<Me, LoaderError>>) { /* Required for implementation, but no-op. */
    }
}
