// Stand-in for the Quantcast measurement SDK's QuantcastClient (com.quantcast.measurement.service;
// no registry serves it): an analytics service, plain: it records the user id and sends nothing.
package com.quantcast.measurement.service;

public final class QuantcastClient {

    private static String userIdentifier;

    private QuantcastClient() {
    }

    /** Sets (or, with null, clears) the signed-in user's id. */
    public static void recordUserIdentifier(String userId) {
        userIdentifier = userId;
    }
}
