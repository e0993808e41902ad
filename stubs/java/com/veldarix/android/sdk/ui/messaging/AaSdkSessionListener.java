// Stand-in for the VeldaRix ad SDK (no registry serves it): told whether the session has ads.
package com.veldarix.android.sdk.ui.messaging;

import java.util.List;

public interface AaSdkSessionListener {
    void onHasAdsToServe(boolean hasAdsToServe, List<String> availableZoneIds);
}
