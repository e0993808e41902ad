package com.mitefen.android.base;

import com.mitefen.android.testing.StubServer;
import stubs.server.StubApiServer;

/** A StubServer started at once (the rule's way suits most tests): the app pointed at it, one of its users signed in. */
public final class SignedInUser {

    public final StubApiServer server;
    private final StubServer stub = new StubServer();

    /** @param userName a stored user's name, or null for a new guest */
    public SignedInUser(String userName) throws Exception {
        stub.before();
        stub.signIn(userName);
        server = stub.server();
    }

    public void stop() {
        stub.after();
    }
}
