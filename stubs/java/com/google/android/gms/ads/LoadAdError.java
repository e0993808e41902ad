// Stand-in for the Google Mobile Ads SDK, 20.x API (play-services-ads 20+ is not served; the served
// 19.x lacks admanager, nativead and LoadAdError): plain, it loads no ad. Every load reports "no fill"
// to the listener on the main thread, so the app's no-ad paths run.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
