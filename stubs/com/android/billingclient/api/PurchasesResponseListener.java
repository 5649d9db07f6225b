package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's purchase query listener: not the real library.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
