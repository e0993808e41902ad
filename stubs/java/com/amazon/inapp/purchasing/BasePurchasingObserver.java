// Stand-in for Amazon In-App Purchasing v1 (com.amazon.device:amazon-iap is not served; the
// served amazon-appstore-sdk 3.x has only the v2 API): a store service, plain: there is no
// Amazon store here, so no response ever arrives and nothing is bought (unpaid).
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }
}
