// Stand-in for the VeldaRix ad SDK's older content tracker (no registry serves it): an ad
// service, plain: it reports nothing.
package com.veldarix.sdk.addit.internal.content;

import com.veldarix.sdk.addit.core.content.Content;

public final class ContentTracker {

    private ContentTracker() {
    }

    public static void trackDelivered(Content content) {
    }

    public static void trackDeliveredTo(Content content, String listId) {
    }

    public static void trackDismissed(Content content) {
    }
}
