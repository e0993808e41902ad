/*
 * Tells the inbox view fragment to show that a new avatar is loading.
 */
package com.mitefen.android

import com.mitefen.android.social.inbox.InboxViewFragment

internal object ShowInboxAvatarLoadingAction : (InboxViewFragment) -> Unit {

    override fun invoke(it: InboxViewFragment) {
        it.showLoadingNewAvatar()
    }
}
