// Stand-in for the VeldaRix ad SDK (no registry serves it): one product an ad offers to add to the
// grocery list.
package com.veldarix.android.sdk.core.atl;

public class AddToListItem {

    private final String trackingId;
    private final String title;
    private final String brand;
    private final String category;
    private final String productUpc;
    private final String retailerSku;
    private final String retailerID;
    private final String productImage;

    public AddToListItem(String trackingId, String title, String brand, String category,
                         String productUpc, String retailerSku, String retailerID, String productImage) {
        this.trackingId = trackingId;
        this.title = title;
        this.brand = brand;
        this.category = category;
        this.productUpc = productUpc;
        this.retailerSku = retailerSku;
        this.retailerID = retailerID;
        this.productImage = productImage;
    }

    public String getTrackingId() { return trackingId; }

    public String getTitle() { return title; }

    public String getBrand() { return brand; }

    public String getCategory() { return category; }

    public String getProductUpc() { return productUpc; }

    public String getRetailerSku() { return retailerSku; }

    public String getRetailerID() { return retailerID; }

    public String getProductImage() { return productImage; }
}
