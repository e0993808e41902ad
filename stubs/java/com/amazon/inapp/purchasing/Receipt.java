// Stand-in for Amazon In-App Purchasing v1 Receipt (not served): a purchased sku.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;

    public Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
