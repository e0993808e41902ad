// Stand-in for the Facebook SDK 3.x native share dialog (absent from the served 16.x SDK): plain,
// the native Facebook app is not present, so build() fails with FacebookException as 3.x does
// when the dialog cannot be presented.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.model.OpenGraphAction;

public class FacebookDialog {
    private FacebookDialog() {
    }

    public PendingCall present() {
        return new PendingCall();
    }

    public static class PendingCall {
        PendingCall() {
        }
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            throw new FacebookException("The Facebook app is not installed");
        }
    }

    public static class OpenGraphActionDialogBuilder {
        public OpenGraphActionDialogBuilder(Activity activity, OpenGraphAction action, String previewPropertyName) {
        }

        public FacebookDialog build() {
            throw new FacebookException("The Facebook app is not installed");
        }
    }
}
