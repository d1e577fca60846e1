// Stand-in for Google Play Billing's ProductDetails: the product a details query answered for (passed on to the flow).
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
