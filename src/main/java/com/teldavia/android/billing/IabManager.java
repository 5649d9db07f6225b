/*
 * Connects to Google Play Billing and reconciles the user's subscription purchases. init() builds
 * the BillingClient with this object as purchase listener and starts the connection with this
 * object as state listener. A successful setup starts an asynchronous subscription query, and its
 * reply arrives in onQueryPurchasesResponse. Each returned purchase is acknowledged if needed by
 * handlePurchase, and its token is then sent through PlayerlineService.proSendReceipt.
 * mBillingClient stays null until init() runs, so init() must be called before any callback can
 * work.
 */
package com.teldavia.android.billing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.teldavia.android.api.PlayerlineService;

import java.util.List;

public class IabManager implements BillingClientStateListener,
        PurchasesResponseListener,
        PurchasesUpdatedListener {

    private final String TAG = IabManager.class.getSimpleName();

    private BillingClient mBillingClient;
    private Context mContext;

    public IabManager(Context context) {
        mContext = context;
    }

    /**
     * Call this once before anything else; every later callback and handlePurchase use the
     * BillingClient created here.
     */
    public void init() {
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(this);
    }


    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
        // Non-OK responses are dropped with no logging and no retry.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onQueryPurchasesResponse  was successful.");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                // The receipt is sent for every returned purchase, whatever its state. It goes out
                // right after the acknowledge request is issued, not after that request completes.
                PlayerlineService.proSendReceipt(mContext, purchase.getPurchaseToken(), "1");
                for (String product : purchase.getProducts()) {
                    Log.d(TAG, "onQueryPurchasesResponse: " + product);
                }
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only subscriptions are queried, and the listener passed is this object, so results
            // land in onQueryPurchasesResponse.
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(), this);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

    void handlePurchase(Purchase purchase) {
        // Only purchased, unacknowledged items get an acknowledge request; pending or already
        // acknowledged purchases pass through untouched. The callback only logs the purchase and
        // doesn't inspect its BillingResult.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> Log.d(TAG, "acknowledgePurchase: " + purchase));
            }
        }
    }
}
