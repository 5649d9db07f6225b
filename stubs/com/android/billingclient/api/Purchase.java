package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Play purchase: not the real library. Made only by the stand-in BillingClient
 * once a test has set it to bought.
 */
public class Purchase {

    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final String obfuscatedAccountId;
    boolean acknowledged;

    Purchase(String productId, String obfuscatedAccountId, long purchaseTime) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = "token-" + productId + "-" + purchaseTime;
        this.orderId = "order-" + purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
