package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's product query listener: not the real library.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
