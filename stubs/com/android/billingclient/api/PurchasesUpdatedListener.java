package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client's purchase flow listener: not the real library.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
