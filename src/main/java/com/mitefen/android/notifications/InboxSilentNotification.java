/*
 * Silent notification whose consume sends an app-wide "inboxUpdated" broadcast with no extras.
 */
package com.mitefen.android.notifications;

import android.content.Intent;

import com.mitefen.android.application.MiteFenApplication;

public class InboxSilentNotification extends SilentNotification
{

    @Override
    public void consume()
    {
        // Let listeners know that the inbox changed.
        Intent intent = new Intent("inboxUpdated");
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }
}
