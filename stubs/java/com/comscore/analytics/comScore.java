// Stand-in for comScore's old analytics API com.comscore.analytics.comScore (the served 6.x SDK has
// only com.comscore.Analytics, and needs a native library): an analytics service, plain: it keeps
// the app's context and name and sends nothing.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private static Context appContext;
    private static String appName;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}
