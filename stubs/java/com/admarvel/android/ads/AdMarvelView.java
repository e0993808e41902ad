// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, served by no registry): plain, it loads no ad,
// so the app's no-ad paths run. Only the members the app and its vendored Greystripe adapter call.
package com.admarvel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdMarvelView extends FrameLayout {
    public AdMarvelView(Context context) {
        super(context);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
