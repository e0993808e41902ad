// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served): a small
// working replacement. Defaults come from an XML resource (<defaultsMap><entry><key/><value/></entry>),
// fetch() has no backend to reach, so it succeeds with no new values and the defaults stay in force.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
