// Stand-in for the Facebook SDK 3.x Session (the served 16.x SDK has no Session; 3.x cannot share
// the class path with it): a sign-in service, plain: no session ever opens, so every flow that
// waits for one ends on its not-signed-in path.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /** No login screen exists here: the request fails at once and the session stays closed. */
    public void openForRead(OpenRequest request) {
        state = SessionState.CLOSED_LOGIN_FAILED;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return null;
    }

    public List<String> getPermissions() {
        return Collections.emptyList();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }
}
