// Stand-in for Google Play Billing's SkuDetails. The stand-in store knows no prices.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always empty, unlike the library's formatted price.
     */
    public String getPrice() {
        return "";
    }
}
