// Stand-in for the VeldaRix ad SDK (no registry serves it): receives add-to-list content of one zone.
package com.veldarix.android.sdk.ui.messaging;

import com.veldarix.android.sdk.core.atl.AddToListContent;

public interface AdContentListener {
    void onContentAvailable(String zoneId, AddToListContent content);
}
