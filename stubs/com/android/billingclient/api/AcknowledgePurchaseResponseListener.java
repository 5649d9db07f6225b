package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client's acknowledgement listener: not the real library.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
