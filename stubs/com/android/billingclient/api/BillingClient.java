package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play billing client: not the real library, which cannot run without the Play
 * store. No network. It answers as the store does for an account that has bought nothing: the
 * connection is set up, the subscriptions asked for are listed with their prices, no purchase is
 * listed, and a purchase flow ends unbought (USER_CANCELED, no purchases) through the
 * PurchasesUpdatedListener. Answers are posted to the main thread, as they come later from the
 * store. Test code (never the app) may call setBoughtForTest(true): purchase flows then end bought,
 * and the purchases made are listed until setBoughtForTest(false).
 */
public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class ProductType {
        public static final String SUBS = "subs";
    }

    /** The store's subscriptions and their prices. */
    private static final Map<String, String> SUBSCRIPTION_PRICES = new HashMap<>();

    static {
        SUBSCRIPTION_PRICES.put("playerline_pro_monthly", "$2.99");
        SUBSCRIPTION_PRICES.put("playerline_pro_yearly", "$19.99");
    }

    private static boolean sBought;
    private static final List<Purchase> sPurchases = new ArrayList<>();

    /** For tests only: true makes purchase flows end bought; false also forgets what was bought. */
    public static void setBoughtForTest(boolean bought) {
        sBought = bought;
        if (!bought) {
            sPurchases.clear();
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String price = SUBSCRIPTION_PRICES.get(product.productId);
            if (ProductType.SUBS.equals(product.productType) && price != null) {
                details.add(new ProductDetails(product.productId, price));
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(sPurchases);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sBought) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        if (params.subscriptionUpdateParams != null) {
            for (Iterator<Purchase> it = sPurchases.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.subscriptionUpdateParams.oldPurchaseToken)) {
                    it.remove();
                }
            }
        }
        final List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            bought.add(new Purchase(product.productDetails.getProductId(), params.obfuscatedAccountId,
                    System.currentTimeMillis()));
        }
        sPurchases.addAll(bought);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : sPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
