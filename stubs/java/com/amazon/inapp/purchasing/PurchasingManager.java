// Stand-in for Amazon In-App Purchasing v1 PurchasingManager (not served): plain, there is no
// Amazon store here: a request gets an id but never an answer.
package com.amazon.inapp.purchasing;

import java.util.UUID;

public final class PurchasingManager {
    private PurchasingManager() {
    }

    public static String initiateGetUserIdRequest() {
        return UUID.randomUUID().toString();
    }
}
