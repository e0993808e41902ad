/*
 * Tells the profile detail view fragment to show that a new avatar is loading when invoked.
 */
package com.mitefen.android

import com.mitefen.android.social.personalization.profile.MyProfileDetailViewFragment

internal object ShowProfileAvatarLoadingAction : (MyProfileDetailViewFragment) -> Unit {

    override fun invoke(it: MyProfileDetailViewFragment) {
        it.showLoadingNewAvatar()
    }
}
