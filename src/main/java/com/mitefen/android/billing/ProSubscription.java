/*
 * Holds one subscription purchase as a value that can be parceled between Android components and
 * turned into JSON by Gson under the names given in each @SerializedName. It is built either from
 * a Purchase plus its SkuDetails or from a Parcel written by writeToParcel, and CREATOR links the
 * two for the Android framework.
 */
package com.mitefen.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.application.Preferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a PRO subscription.
 */
public class ProSubscription implements Purchasable {

    /**
     * This field is not written to the parcel. Its initializer runs in both constructors, so a
     * copy rebuilt from a parcel takes the current test-purchase preference, not the one in effect
     * when the original was made.
     */
    @Expose
    @SerializedName("isTest")
    private boolean isTest = Preferences.INSTANCE.getAreTestPurchasesEnabled();

    @Expose
    @SerializedName("orderId")
    public final String orderId;

    @Expose
    @SerializedName("cost")
    private final float cost;

    @Expose
    @SerializedName("productId")
    public final String productId;

    @Expose
    @SerializedName("purchaseState")
    public String purchaseState;

    @Expose
    @SerializedName("purchaseToken")
    public String purchaseToken;

    @Expose
    @SerializedName("quantity")
    private final int quantity;

    @Expose
    @SerializedName("purchaseTime")
    public long purchaseTime;

    @Expose
    @SerializedName("currency")
    private final String currencyCode;

    /**
     * Creates a new ProSubscription
     *
     * @param purchase   - purchase details
     * @param skuDetails - Details of the SKU involved
     */
    public ProSubscription(Purchase purchase, SkuDetails skuDetails) {
        // Identity, time, state and token come from the purchase, while price, quantity and
        // currency come from the SKU details.
        productId = purchase.getSku();
        cost = skuDetails.getPrice();
        quantity = skuDetails.getQuantity();
        purchaseTime = purchase.getPurchaseTime();
        purchaseState = purchase.getPurchaseStateString();
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getToken();
        currencyCode = skuDetails.getCurrencyCode();
    }

    /**
     * Deserialize from a parcel
     */
    public ProSubscription(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: a float, two strings, an
        // int, a long, then three strings. Reordering either side shifts every later value.
        cost = in.readFloat();
        purchaseState = in.readString();
        productId = in.readString();
        quantity = in.readInt();
        purchaseTime = in.readLong();
        orderId = in.readString();
        purchaseToken = in.readString();
        currencyCode = in.readString();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(cost);
        dest.writeString(purchaseState);
        dest.writeString(productId);
        dest.writeInt(quantity);
        dest.writeLong(purchaseTime);
        dest.writeString(orderId);
        dest.writeString(purchaseToken);
        dest.writeString(currencyCode);
    }

    /**
     * Android uses this to rebuild instances and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<ProSubscription> CREATOR = new Parcelable.Creator<ProSubscription>() {
        @Override
        public ProSubscription createFromParcel(Parcel in) {
            return new ProSubscription(in);
        }

        @Override
        public ProSubscription[] newArray(int size) {
            return new ProSubscription[size];
        }
    };
}
