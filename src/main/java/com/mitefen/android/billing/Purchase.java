/*
 * Holds one store purchase. The constructor keeps the raw purchase JSON and its signature, and
 * reads the order id, sku, time, state, payload and token out of that JSON once, so each getter
 * just returns a stored field. Parceling writes only the item type, the JSON and the signature.
 * The creator rebuilds everything else by running the same constructor on those three values.
 */
package com.mitefen.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase data (JSON) with its signature.
 */
public class Purchase implements Parcelable {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    /**
     * @param itemType IabHelper.ITEM_TYPE_INAPP or IabHelper.ITEM_TYPE_SUBS
     * @throws JSONException when the purchase data is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // new JSONObject throws JSONException when the text isn't a JSON object, and the
        // constructor passes that on. The opt reads below never throw: a missing string gives ""
        // and a missing number gives 0. So a purchase without purchaseState reads as state 0,
        // which wasSuccessful counts as purchased.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The "token" key wins when present; otherwise "purchaseToken" is used, and with neither
        // the token is "". For example, {"purchaseToken":"abc"} gives "abc".
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * @return 0 purchased, 1 cancelled, 2 refunded
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * @return the state in the words the server takes: "purchased", "cancelled" or "refunded".
     */
    public String getPurchaseStateString() {
        // Any state outside 0 to 2 maps to "unknown"; for example, a state of 3 gives "unknown".
        switch (purchaseState) {
            case 0:
                return "purchased";
            case 1:
                return "cancelled";
            case 2:
                return "refunded";
            default:
                return "unknown";
        }
    }

    public boolean wasSuccessful() {
        return purchaseState == 0;
    }

    public boolean isSubscription() {
        // The constant is the receiver of equals, so a null itemType gives false rather than
        // throwing.
        return IabHelper.ITEM_TYPE_SUBS.equals(itemType);
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the three constructor inputs are written, in this order. createFromParcel reads
        // them back in the same order and parses the JSON again, so the fields derived from it
        // need not be written.
        dest.writeString(itemType);
        dest.writeString(originalJson);
        dest.writeString(signature);
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            try {
                // Java evaluates the arguments left to right, so the three reads match the write
                // order: item type, JSON, signature.
                return new Purchase(in.readString(), in.readString(), in.readString());
            } catch (JSONException e) {
                // Only purchases that parsed once are ever written.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
