/*
 * Holds one purchase of recipe scan credits so that Gson can serialize it under the capitalized
 * keys in each @SerializedName and it can be parceled between Android components. A Purchase plus
 * its SkuDetails fill it first. After that, writeToParcel and the Parcel constructor must agree on
 * one field order, and CREATOR hands parcels to that constructor.
 */
package com.mitefen.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.application.Preferences;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a bundle of recipe scan credits.
 */
public class RecipeScanCreditBundle implements Purchasable {

    /**
     * This field is left out of the parcel. Because its initializer runs in every constructor, a
     * rebuilt copy reads the test-purchase preference again.
     */
    @Expose
    @SerializedName("IsTest")
    private boolean isTest = Preferences.INSTANCE.getAreTestPurchasesEnabled();

    @Expose
    @SerializedName("Cost")
    private float cost;

    @Expose
    @SerializedName("ProductID")
    public String sku;

    @Expose
    @SerializedName("PurchaseState")
    public String purchaseState;

    @Expose
    @SerializedName("PurchaseToken")
    public String purchaseToken;

    /**
     * Filled from the SKU details' quantity, not from the purchase.
     */
    @Expose
    @SerializedName("CreditQuantity")
    public int creditQuantity;


    @Expose
    @SerializedName("PurchaseTime")
    public long purchaseTime;

    @Expose
    @SerializedName("Currency")
    private String currencyCode;

    @Expose
    @SerializedName("OrderID")
    public String orderId;


    /**
     * Creates a new RecipeScanCreditBundle
     *
     * @param purchase   - purchase details
     * @param details - Details of the SKU involved
     */
    public RecipeScanCreditBundle(Purchase purchase, SkuDetails details) {
        // The SKU stored here comes from the purchase, while PurchasableFactory picked this type
        // from the details' SKU.
        sku = purchase.getSku();
        cost = details.getPrice();
        creditQuantity = details.getQuantity();
        purchaseTime = purchase.getPurchaseTime();
        purchaseState = purchase.getPurchaseStateString();
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getToken();
        currencyCode = details.getCurrencyCode();
    }

    /**
     * Deserialize from a parcel
     */
    public RecipeScanCreditBundle(Parcel in) {
        // The order must mirror writeToParcel exactly: float cost, state, SKU, int credits, long
        // time, then order id, token and currency.
        cost = in.readFloat();
        purchaseState = in.readString();
        sku = in.readString();
        creditQuantity = in.readInt();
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

    /**
     * Lets Android rebuild bundles, and arrays of them, from parcels.
     */
    public static final Parcelable.Creator<RecipeScanCreditBundle> CREATOR = new Parcelable.Creator<RecipeScanCreditBundle>() {
        @Override
        public RecipeScanCreditBundle createFromParcel(Parcel in) {
            return new RecipeScanCreditBundle(in);
        }

        @Override
        public RecipeScanCreditBundle[] newArray(int size) {
            return new RecipeScanCreditBundle[size];
        }
    };

    /**
     * Writes every field except isTest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(cost);
        dest.writeString(purchaseState);
        dest.writeString(sku);
        dest.writeInt(creditQuantity);
        dest.writeLong(purchaseTime);
        dest.writeString(orderId);
        dest.writeString(purchaseToken);
        dest.writeString(currencyCode);
    }

}
