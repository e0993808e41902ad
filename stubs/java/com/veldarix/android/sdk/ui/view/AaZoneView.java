// Stand-in for the VeldaRix ad SDK (no registry serves it): the view of an ad zone. It loads no ad:
// onStart with a zone listener reports that the zone has no ads, so the app's no-ad path runs.
package com.veldarix.android.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veldarix.android.sdk.ui.messaging.AdContentListener;

public class AaZoneView extends FrameLayout {

    public interface Listener {
        void onZoneHasAds(boolean hasAds);

        void onAdLoaded();

        void onAdLoadFailed();
    }

    public AaZoneView(Context context) {
        super(context);
    }

    public AaZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String zoneId) {
    }

    public void onStart() {
    }

    public void onStart(Listener listener) {
        listener.onZoneHasAds(false);
    }

    public void onStart(AdContentListener contentListener) {
    }

    public void onStop() {
    }

    public void setAdZoneVisibility(boolean visible) {
    }
}
