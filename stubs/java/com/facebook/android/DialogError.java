// Stand-in for the Facebook SDK 3.x legacy com.facebook.android.DialogError.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
