/*
 * Defines the presenter and view interfaces for the profile screens. The base pair covers loading,
 * errors, upsells and avatar selection, and the Summary pair adds an edit action on the presenter
 * and a way to open the detail view.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.BasePresenter
import com.mitefen.android.BaseView
import com.mitefen.android.social.Me

interface ProfileContract {
    interface Presenter : BasePresenter {
        fun onAvatarPhotoClicked()
        fun onUpsellResult(requestCode: Int, resultCode: Int)
    }

    interface SummaryPresenter : Presenter {
        fun onEditClicked()
    }

    interface View {
        fun setLoadingIndicator(loading: Boolean)
        fun showProfile(profile: Me)
        fun showProfileError(errorMessage: String)
        fun showUnauthorized()
        fun showAccountUpsell(requestCode: Int)
        fun showProUpsell(requestCode: Int)
        fun showPhotoSelectionUi()
    }

    interface SummaryView : View, BaseView<SummaryPresenter> {
        fun showDetailView(me: Me)
    }
}
