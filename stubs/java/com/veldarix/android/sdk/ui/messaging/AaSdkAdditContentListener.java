// Stand-in for the VeldaRix ad SDK (no registry serves it): receives add-to-list content from any zone.
package com.veldarix.android.sdk.ui.messaging;

import com.veldarix.android.sdk.core.atl.AddToListContent;

public interface AaSdkAdditContentListener {
    void onContentAvailable(AddToListContent content);
}
