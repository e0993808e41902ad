// Stand-in for the VeldaRix ad SDK (com.veldarix.android.sdk; no registry serves it): plain, it
// serves no ads. start() tells the session listener that there are no ads to serve.
package com.veldarix.android.sdk;

import android.content.Context;

import com.veldarix.android.sdk.ui.messaging.AaSdkAdditContentListener;
import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener;

import java.util.Collections;

public final class VeldaRix {

    public enum Env { PROD, DEV }

    private VeldaRix() {
    }

    public static Builder withAppId(String appId) {
        return new Builder();
    }

    public static final class Builder {
        private AaSdkSessionListener sessionListener;

        public Builder inEnv(Env env) {
            return this;
        }

        public Builder setSdkSessionListener(AaSdkSessionListener listener) {
            sessionListener = listener;
            return this;
        }

        public Builder setSdkAdditContentListener(AaSdkAdditContentListener listener) {
            return this;
        }

        public void start(Context context) {
            if (sessionListener != null) {
                sessionListener.onHasAdsToServe(false, Collections.<String>emptyList());
            }
        }
    }
}
