// Stand-in for the Facebook SDK 3.x Graph Request (absent from the served 16.x SDK): a sign-in
// service, plain: without an open Session it reaches no Graph server; every request answers with
// an error and no graph object, as 3.x does for a request without a valid session.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(null, response);
                }
            }
        });
    }

    public void setGraphObject(GraphObject graphObject) {
    }

    public Response executeAndWait() {
        return new Response(new FacebookRequestError(-1, "OAuthException", "No open Facebook session"));
    }

    public void executeAsync() {
        final Response response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
