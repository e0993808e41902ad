// Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk, served by no registry): plain, it has no
// ad ready and shows none, so the no-ad paths run. Only the members the vendored AdMarvel adapter calls.
package com.greystripe.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {
    private final List<BannerListener> listeners = new ArrayList<BannerListener>();

    public BannerView(Context context) {
        super(context);
    }

    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }

    /** No ad is ever ready: every listener hears that none came. */
    public void refresh() {
        for (BannerListener listener : listeners) {
            listener.onFailedToReceiveAd(this);
        }
    }
}
