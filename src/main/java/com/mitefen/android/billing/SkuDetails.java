package com.mitefen.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A purchasable item as the store lists it (the JSON of its sku details).
 */
public class SkuDetails implements Parcelable {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private final String itemType;
    private final String json;
    private final String sku;
    private final String priceString;
    private final long priceAmountMicros;
    private final String currencyCode;
    private final String title;
    private final String description;

    /**
     * @param itemType IabHelper.ITEM_TYPE_INAPP or IabHelper.ITEM_TYPE_SUBS
     * @throws JSONException when the details are not a JSON object
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        priceString = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        currencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    /**
     * The number a sku carries, which is also the request code of its purchase flow: the credits
     * of a RecipeScan bundle ("com.mitefen.40recipescancredits" gives 40), the plan number of a
     * subscription ("com.mitefen.android.monthly.1" gives 1); 0 when the sku has none.
     */
    public static int getQuantity(String sku) {
        Matcher m = NUMBER.matcher(sku == null ? "" : sku);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    public int getQuantity() {
        return getQuantity(sku);
    }

    public String getSku() {
        return sku;
    }

    public boolean isSubscription() {
        return IabHelper.ITEM_TYPE_SUBS.equals(itemType);
    }

    /**
     * @return the price as a number in the currency's units (price_amount_micros / 1,000,000).
     */
    public float getPrice() {
        return priceAmountMicros / 1000000f;
    }

    /**
     * @return the formatted price with its currency sign, e.g. "$2.99".
     */
    public String getPriceString() {
        return priceString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemType);
        dest.writeString(json);
    }

    public static final Parcelable.Creator<SkuDetails> CREATOR = new Parcelable.Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel in) {
            try {
                return new SkuDetails(in.readString(), in.readString());
            } catch (JSONException e) {
                // Only details that parsed once are ever written.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };
}
