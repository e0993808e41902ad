// Stand-in for Google Analytics v3's Fields (com.google.analytics.tracking.android; no registry
// serves the SDK): the hit parameter names the app sets.
package com.google.analytics.tracking.android;

public final class Fields {

    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
