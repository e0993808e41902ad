// Stand-in for Amazon In-App Purchasing v1 ItemDataResponse (not served): the members the app reads.
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final String requestId;
    private final ItemDataRequestStatus status;

    public ItemDataResponse(String requestId, ItemDataRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
