// Stand-in for Pinterest's PinIt SDK button (com.pinterest.pinit, not served): a plain button that
// keeps the pin's description, image and page; a click starts nothing (the Pinterest app that would
// receive the pin is a share target not on this device).
package com.pinterest.pinit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PinItButton extends ImageButton {

    private static String partnerId;
    private String description;
    private String imageUrl;
    private String url;

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
