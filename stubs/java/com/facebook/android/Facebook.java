// Stand-in for the Facebook SDK 3.x legacy com.facebook.android.Facebook (absent from the served
// 16.x SDK): a sign-in service, plain: no session, so dialog() opens nothing and reports an error
// to its listener.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onError(new DialogError("No Facebook session", -1, null));
    }
}
