package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client's connection listener: not the real library.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
