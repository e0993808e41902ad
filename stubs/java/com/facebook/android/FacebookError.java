// Stand-in for the Facebook SDK 3.x legacy com.facebook.android.FacebookError.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
