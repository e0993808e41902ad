package com.mitefen.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What one inventory query found: the details of each purchasable sku and the purchases owned.
 */
public class Inventory {

    final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * @return the details of the sku, or null when the store did not list it.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * @return the owned purchase of the sku, or null when the user does not own it.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
