// Stand-in for the Facebook SDK 3.x Settings (absent from the served 16.x SDK): plain, it
// reports no install to Facebook.
package com.facebook;

import android.content.Context;

public final class Settings {
    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
