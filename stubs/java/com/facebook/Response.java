// Stand-in for the Facebook SDK 3.x Graph Response (absent from the served 16.x SDK): only the
// error answer that the Request stand-in gives (no graph object).
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return null;
    }

    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        return null;
    }
}
