/*
 * Merges the profile and profile-detail contracts into one View and Presenter pair; the View also
 * binds to this Presenter as a BaseView.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.BaseView

interface MyProfileDetailContract {

    interface View :
        ProfileContract.View,
        ProfileDetailContract.View,
        BaseView<Presenter>

    interface Presenter :
        ProfileContract.Presenter,
        ProfileDetailContract.Presenter
}
