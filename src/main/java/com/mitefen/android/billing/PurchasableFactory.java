/*
 * Maps the SKU id in the SKU details to the matching Purchasable type: the two subscription ids
 * give a ProSubscription and the three credit-bundle ids give a RecipeScanCreditBundle.
 */
package com.mitefen.android.billing;

/**
 * Constructs all known subclasses of Purchasable
 */
public class PurchasableFactory {
    public static Purchasable create(Purchase purchase, SkuDetails details) {

        String sku = details.getSku();
        switch (sku) {
            case "com.mitefen.android.monthly.1":
            case "com.mitefen.android.yearly.2":
                return new ProSubscription(purchase, details);
            case "com.mitefen.12recipescancredits":
            case "com.mitefen.40recipescancredits":
            case "com.mitefen.100recipescancredits":
                return new RecipeScanCreditBundle(purchase, details);
            // Any other SKU gives null, so callers must check the result.
            default:
                return null;
        }
    }
}
