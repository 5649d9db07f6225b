/*
 * Runs a membership screen that shows subscription plans with store prices, a call-to-action text
 * and up to three promo screenshots, and buys subscriptions through the Play Billing client. On
 * create it connects the billing client and then runs two queries: one for the two subscription
 * products, which fills the price labels and the savings label, and one for subscriptions already
 * owned, which are acknowledged and kept per plan. Each query callback hides the progress bar and
 * redraws the screen from ConfigManager's pro config. Subscribing either launches the billing flow
 * or, when the owned plan carries another account id, loads that account's profile and shows a
 * dialog. Finished purchases are sent to the server to extend the membership, and event-bus
 * handlers refresh the config and the UI afterwards.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.flurry.android.FlurryAgent;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.billing.IabBroadcastReceiver;
import com.teldavia.android.billing.SubscriptionType;
import com.teldavia.android.billing.exception.SubscriptionPurchaseFailedException;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ProExtendEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.eventbus.UserLoggedOutEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.io.fcm.FcmHelper;
import com.teldavia.android.model.pro.ProConfigContent;
import com.teldavia.android.model.pro.ProConfigScreenshot;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.MyHtmlTagHandler;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyMembershipActivity extends DrawerActivity
        implements View.OnClickListener, IPlayerLineView,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, PurchasesResponseListener, PurchasesUpdatedListener {

    private static final String TAG = MyMembershipActivity.class.getSimpleName();

    /**
     * Store product ids of the two subscription plans; the same strings are used to query details
     * and prices, to match owned and new purchases, and to launch the billing flow.
     */
    private static final String PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU = "playerline_pro_monthly";
    private static final String PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU = "playerline_pro_yearly";

    private static final int RC_REQUEST = 10001;

    private PLTrackingHelper mPlTrackingHelper;

    private FrameLayout mFlSubscribePanel;
    private RadioGroup mRgSubscribePanel;
    private RadioButton mRbSubscribeMonthly;
    private RadioButton mRbSubscribeYearly;
    private TextView mTvMessageCta;
    private LinearLayout mLlScreenshotContainer;

    private ImageView mIvScreenshotOne;
    private ImageView mIvScreenshotTwo;
    private ImageView mIvScreenshotThree;

    private ProgressBar mProgressBar;

    private Button mBtnSubscribe;
    private TextView mTvSave;

    private IabBroadcastReceiver mBroadcastReceiver;

    private BillingClient mBillingClient;

    /**
     * Latest known purchase per plan, set both from the owned-purchases query and from new
     * purchases; orderSubscription passes it as the old purchase token so the new plan replaces
     * it.
     */
    private Purchase mCurrPlayerlineProSubscriptionMonthly;
    private Purchase mCurrPlayerlineProSubscriptionYearly;

    /**
     * Null until the product-details callback runs; orderSubscription does nothing while it is
     * null or empty.
     */
    private List<ProductDetails> mProductDetailsList;

    /**
     * Owned purchases per plan, set only by onQueryPurchasesResponse; used to check which account
     * a plan belongs to and to supply the purchase JSON shown in the dialog.
     */
    private Purchase mSubscriptionProMonthly;
    private Purchase mSubscriptionProYearly;
    /**
     * Fallback prices shown by initUIFromConfig when no store price has been read, for example
     * when billing setup fails.
     */
    private final String SUBSCRIPTION_MONTHLY_PRICE = "$2.99";
    private final String SUBCRIPTION_YEARLY_PRICE = "$19.99";
    /**
     * Set by subscribe so that the purchase callback can track the plan the user picked; it stays
     * null until the first subscribe call.
     */
    private SubscriptionType mSelectedSubscriptionType;

    /**
     * Store-formatted prices, empty until processProductDetailsList fills them; an empty value
     * makes the label fall back to the fixed price.
     */
    private String monthlySubscriptionPrice = "";
    private String yearlySubscriptionPrice = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_membership_layout);

        setToolbarTitle(getString(R.string.my_membership));

        // Views must be looked up before listeners, typefaces, the radio check and the progress
        // bar touch the fields.
        findViews();
        setListeners();
        setTypefaces();

        mPlTrackingHelper = new PLTrackingHelper(this);
        mPlTrackingHelper.trackContentView("MyMembership", null);

        // Monthly is preselected, so onClick subscribes to the monthly plan unless the user
        // switches to yearly.
        mRbSubscribeMonthly.setChecked(true);

        // Shows the progress bar and starts the billing connection; the screen stays in the
        // loading state until a billing callback redraws it.
        connectBillingClient();
        Log.d(TAG, "Show subscribe panel: " + showSubscibePanel());
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe:
                // The radio group decides the plan: monthly when its button is checked, yearly
                // otherwise.
                subscribe(mRbSubscribeMonthly.isChecked() ? SubscriptionType.MONTHLY : SubscriptionType.YEARLY);
                break;
            case R.id.iv_screenshot_one:
                // Screenshot views map to gallery positions 0, 1 and 2, matching the order in
                // which initScreenshots loads them.
                openFullScreenshot(0);
                break;
            case R.id.iv_screenshot_two:
                openFullScreenshot(1);
                break;
            case R.id.iv_screenshot_three:
                openFullScreenshot(2);
                break;
        }
    }

    /**
     * Builds the billing client with this activity as the listener for purchase updates and with
     * pending purchases enabled, then connects to the store.
     */
    private void connectBillingClient(){
        showHideProgressBar(true);
        mBillingClient = BillingClient.newBuilder(MyMembershipActivity.this)
                .setListener(MyMembershipActivity.this)
                .enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; the client is not reconnected here, so
                // later billing calls run on the disconnected client.
                Log.d(TAG, "onBillingServiceDisconnected: " );
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The product-details query and the owned-purchases query run at the same
                    // time, and each callback hides the progress bar and redraws the UI on its
                    // own.
                    initSubscriptionPlans();
                    initExistedPurchases();
                } else {
                    // On setup failure the loading state still ends and the UI is drawn from
                    // config, with the fixed fallback prices because no store price was read.
                    Toast.makeText(MyMembershipActivity.this, "Problem setting up in-app billing: " + billingResult, Toast.LENGTH_LONG).show();
                    log("Problem setting up in-app billing: " + billingResult);
                    showHideProgressBar(false);
                    initUIFromConfig();
                }
            }

        });
    }

    /**
     * Asks the store for details of both subscription products in one query.
     */
    private void initSubscriptionPlans(){
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // The callback may arrive off the main thread, so all list and view work is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Log.d(TAG, "initSubscriptionPlans: " + productDetailsList.size());
                        // Replaces any earlier list with a fresh copy of the store result.
                        mProductDetailsList = new ArrayList<>();
                        mProductDetailsList.addAll(productDetailsList);
                        // Prices must be read from the details before initUIFromConfig and
                        // initSaveLabel use the price fields.
                        processProductDetailsList();
                        showHideProgressBar(false);
                        initUIFromConfig();
                        initSaveLabel();
                    });
                }
        );
    }

    /**
     * Owned subscriptions are delivered to onQueryPurchasesResponse, which this activity
     * implements.
     */
    private void initExistedPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                this);
    }

    /**
     * For each product it walks every offer and every pricing phase, and the last phase whose
     * parsed amount is non-zero and whose currency part is non-empty sets the price. Zero-amount
     * phases such as free trials are skipped. If no phase qualifies, the price stays "0 USD".
     */
    private void processProductDetailsList() {
        for (final ProductDetails productDetails : mProductDetailsList) {
            String price = "0 USD";
            String productId = productDetails.getProductId();
            if (productDetails.getSubscriptionOfferDetails() != null) {
                Log.d(TAG, "getSubscriptionOfferDetails: " + productDetails.getSubscriptionOfferDetails().size());
                for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {
                        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                            String pricePlan = pricingPhase.getFormattedPrice();
                            if (Utils.extarctPairPrice(pricePlan).first != 0 ) {
                                if (!Utils.extarctPairPrice(pricePlan).second.isEmpty()) {
                                    price = pricePlan;
                                }
                            }
                        }
                }
            }
            // A product whose id matches neither plan is ignored.
            if (productId.equals(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)) {
                monthlySubscriptionPrice = price;
            }
            if (productId.equals(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)) {
                yearlySubscriptionPrice = price;
            }
        }
    }

    private void orderSubscription(String sub, Purchase existedSubscription) {
        String obfuscatedAccountId = SharedPreference.getData(this, SharedPreference.USER_ID);
        if (mProductDetailsList != null && !mProductDetailsList.isEmpty()) {
            for (ProductDetails details: mProductDetailsList){
                if (details.getProductId().equals(sub)) {
                    // The first offer of the product is the one bought; its token must go with the
                    // product details.
                    String offerToken = details.getSubscriptionOfferDetails().get(0).getOfferToken();
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(details)
                                            .setOfferToken(offerToken)
                                            .build()
                            );

                    BillingFlowParams billingFlowParams;
                    // With an owned plan, the flow replaces that purchase, charging the full price
                    // at once, instead of adding a second subscription.
                    if (existedSubscription != null) {
                        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldSkuPurchaseToken(existedSubscription.getPurchaseToken())
                                        .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE)
                                        .build();
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setSubscriptionUpdateParams(subscriptionUpdateParams)
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(obfuscatedAccountId)
                                .build();
                    } else {
                        billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(obfuscatedAccountId)
                                .build();
                    }
                    mBillingClient.launchBillingFlow(this, billingFlowParams);
                }
            }
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Handles the owned-purchases query on the main thread. On success each purchase is
        // acknowledged if needed and stored in both per-plan fields; if several purchases contain
        // the same product, the last one wins.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "onQueryPurchasesResponse was successful.");
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                    for (String product : purchase.getProducts()) {
                        if (product.equals(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)) {
                            mSubscriptionProMonthly = purchase;
                            mCurrPlayerlineProSubscriptionMonthly = purchase;
                        }
                        if (product.equals(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)) {
                            mSubscriptionProYearly = purchase;
                            mCurrPlayerlineProSubscriptionYearly = purchase;
                        }
                    }
                }
            }
            // Runs whatever the response code is, so a failed query still ends the loading state.
            showHideProgressBar(false);
            initUIFromConfig();
        });
    }


    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are acknowledged;
     * pending ones are left for a later query. The acknowledge result is only logged.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult2 -> {
                    Log.d(TAG, "acknowledgePurchase: " + purchase);
                });
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A result without a purchase list returns here, whatever its response code, so it is
        // neither tracked nor shown to the user.
        if (list == null) {
            return;
        }

        for (Purchase purchase : list){
            log("onPurchasesUpdated: " + billingResult + ", purchase: " + purchase.toString());
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            for (Purchase purchase : list) {
                log("Purchase successful.");

                // The progress bar stays up until finilizeUpdateUI hides it, for example after the
                // app config is fetched again.
                showHideProgressBar(true);

                // The completion event is tracked with the plan stored by subscribe.
                trackSubscriptionEvent(true, mSelectedSubscriptionType);

                if (purchase.getProducts().contains(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU)){
                    mCurrPlayerlineProSubscriptionMonthly = purchase;

                    log("purchase_json: " + purchase.getOriginalJson());
                    // Reports the purchase to the server as a one-month extension, with its token,
                    // formatted purchase time and order id; this activity receives the network
                    // callbacks.
                    PlayerlineService.proExtendMembership(this, "1 m", purchase.getPurchaseToken(),
                            Utils.getDateStrFromTimestamp(String.valueOf(purchase.getPurchaseTime())), "subscription", purchase.getOrderId(), MyMembershipActivity.this, false);
                }

                if (purchase.getProducts().contains(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU)){
                    mCurrPlayerlineProSubscriptionYearly = purchase;

                    log("purchase_json: " + purchase.getOriginalJson());
                    // The same report for the yearly plan, using the one-year period string.
                    PlayerlineService.proExtendMembership(this, "1 Y", purchase.getPurchaseToken(),
                            Utils.getDateStrFromTimestamp(String.valueOf(purchase.getPurchaseTime())), "subscription", purchase.getOrderId(), MyMembershipActivity.this, false);
                }

            }

        } else {
            try {
                // The exception is thrown and caught at once only to print a stack trace that
                // carries the billing result; then the failure code and debug message are tracked
                // and shown in a toast.
                throw new SubscriptionPurchaseFailedException(billingResult.toString());
            } catch (SubscriptionPurchaseFailedException e) {
                e.printStackTrace();
                trackFailedSubscriptionEvent(String.valueOf(billingResult.getResponseCode()),  billingResult.getDebugMessage(), mSelectedSubscriptionType);
                Toast.makeText(MyMembershipActivity.this,
                        "Error purchasing: " + billingResult.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tracks the expanded thumbnail with its position as id, then opens the gallery at that
     * position.
     */
    private void openFullScreenshot(int pos) {
        String label = "MyMembership" + ">" + "ExpandThumbnail";
        Map<String, String> details = new HashMap<>();
        details.put("id", String.valueOf(pos));
        mPlTrackingHelper.trackContentView(label, details);

        Intent intent = new Intent(this, SlidingGalleryActivity.class);
        intent.putExtra("arg_selected_pos", pos);
        startActivity(intent);
    }

    /**
     * True only when the pro config lists both subscription options; a null list gives false.
     */
    private boolean showSubscibePanel() {
        ArrayList<String> proExtensionOptions = ConfigManager.getInstance().getProConfig().getProExtensionOptions();
        return proExtensionOptions != null && proExtensionOptions.contains("subscription_monthly") && proExtensionOptions.contains("subscription_yearly");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only a successful result for request code 302 redraws the UI; other results are only
        // logged.
        if (resultCode == RESULT_OK && requestCode == 302) {
            initUIFromConfig();
        }
    }

    @Override
    public void onConnectionError(Object requestData, boolean isNetProblem, final NetworkErrorTypes errorType, String errMessage, final NetworkErrorEvent errorEvent) {
        // Network callbacks can arrive off the main thread, so the dialog work runs on the UI
        // thread. Only a missing connection or a timeout shows the network error dialog; other
        // error types just hide the progress dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                switch (errorType) {
                    case NO_INTERNET_CONNECTION:
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(errorEvent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRetryClicked() {

    }

    @Override
    public void onSendFeedbackClicked(final String feedbackDetails) {
        // Attaches the feedback details before starting the send, because onSendFeedback reads the
        // extra info set here.
        setZendeskFeedbackAdditionalInfo(feedbackDetails);
        onSendFeedback();
    }

    @Subscribe
    public void onUserProfileLoaded(UserProfileLoaded event) {
        log("onUserProfileLoaded");
        ProfileData profileData = event.getProfileData();
        if (profileData != null) {
            User user = profileData.data.user;
            if (user != null) {
                String subscriptionJson = mRbSubscribeMonthly.isChecked() ? mSubscriptionProMonthly.getOriginalJson() : mSubscriptionProYearly.getOriginalJson();
                showActiveSubscriptionDialog(user.userId, user.name, subscriptionJson);
            }
        }
    }

    @Subscribe
    public void onUserLoggedOut(UserLoggedOutEvent event) {
        log("onUserLoggedOut");
        initUIFromConfig();
        updateUiFromConfig();
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        log("onUserLoggedIn");
        initUIFromConfig();
        updateUiFromConfig();
    }

    @Subscribe
    public void onMembershipExtendedEvent(ProExtendEvent event) {
        log("onMembershipExtendedEvent");
        PlayerlineService.getAppConfig(this, this);
    }

    @Override
    @Subscribe
    public void onAppConfigRetrieved(AppConfigRetrieved event) {
        // ConfigManager is initialised again before finilizeUpdateUI reads the fresh pro config.
        ConfigManager.getInstance().init(this);
        log("onAppConfigRetrieved");
        finilizeUpdateUI();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        handleServerError(event);
        Log.d(TAG, "onServerError: " + event.toString());
        // Only a failed config request ends the loading state here, so the progress bar does not
        // stay up when the config fetch after a purchase fails; other server errors are left to
        // handleServerError.
        if (event != null && event.getUrl() != null) {
            if (event.getUrl().endsWith("/Api/v3/config.json")) {
                finilizeUpdateUI();
            }
        }
    }

    /**
     * Ends the loading state and redraws; showHideProgressBar must come first because it makes
     * every panel visible, and initUIFromConfig then hides them again for pro users.
     */
    private void finilizeUpdateUI() {
        log("finilizeUpdateUI");
        showHideProgressBar(false);
        initUIFromConfig();
        updateUiFromConfig();
    }

    private void findViews() {
        mFlSubscribePanel = (FrameLayout) findViewById(R.id.fl_subscribe_panel);
        mRgSubscribePanel = (RadioGroup) findViewById(R.id.rg_subscribe_panel);
        mRbSubscribeMonthly = (RadioButton) findViewById(R.id.rb_subscribe_monthly);
        mRbSubscribeYearly = (RadioButton) findViewById(R.id.rb_subscribe_yearly);
        mTvMessageCta = (TextView) findViewById(R.id.tv_pl_pro_message_cta);
        mLlScreenshotContainer = (LinearLayout) findViewById(R.id.ll_screenshot_container);
        mIvScreenshotOne = (ImageView) findViewById(R.id.iv_screenshot_one);
        mIvScreenshotTwo = (ImageView) findViewById(R.id.iv_screenshot_two);
        mIvScreenshotThree = (ImageView) findViewById(R.id.iv_screenshot_three);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mBtnSubscribe = (Button) findViewById(R.id.btn_subscribe);
        mTvSave = (TextView) findViewById(R.id.tv_save);
    }

    /**
     * Only the plan radio buttons get the thin font from the string resource.
     */
    private void setTypefaces() {
        Typeface typeface = Typeface.create(getString(R.string.font_family_thin), Typeface.NORMAL);
        mRbSubscribeMonthly.setTypeface(typeface);
        mRbSubscribeYearly.setTypeface(typeface);
    }

    /**
     * Every clickable view routes to onClick, which switches on the view id.
     */
    private void setListeners() {
        mBtnSubscribe.setOnClickListener(this);
        mIvScreenshotOne.setOnClickListener(this);
        mIvScreenshotTwo.setOnClickListener(this);
        mIvScreenshotThree.setOnClickListener(this);
    }

    /**
     * The attempt is tracked before any check, so attempts that stop at the Play services or login
     * check are counted too.
     */
    private void subscribe(SubscriptionType subscriptionType) {
        mSelectedSubscriptionType = subscriptionType;
        trackSubscriptionEvent(false, subscriptionType);
        // Stop if Google Play services are missing or need an update
        if (!FcmHelper.checkPlayServices(this)) {
            return;
        }
        // A user who is not logged in gets the login options and no purchase flow starts.
        if (!isLoggedIn()) {
            showLoginOptions();
            return;
        }
        switch (subscriptionType) {
            case MONTHLY:
                // When the owned monthly plan carries another account id, the purchase is not
                // launched; the owner's profile is loaded instead, and onUserProfileLoaded shows
                // the dialog.
                if (!showDialogAboutActiveSubscription(mSubscriptionProMonthly)) {
                    log("Launching purchase flow for playerline subscription monthly.");
                    orderSubscription(PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU, mCurrPlayerlineProSubscriptionMonthly);
                } else {
                    PlayerlineService.getUserProfile(this, getUserIdFromSubscription(mSubscriptionProMonthly), this);
                }
                break;
            case YEARLY:
                // The same account check for the yearly plan.
                if (!showDialogAboutActiveSubscription(mSubscriptionProYearly)) {
                    log("Launching purchase flow for playerline subscription yearly.");
                    orderSubscription(PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU, mCurrPlayerlineProSubscriptionYearly);
                } else {
                    PlayerlineService.getUserProfile(this, getUserIdFromSubscription(mSubscriptionProYearly), this);
                }
                break;
        }
    }

    /**
     * MONTHLY maps to the monthly product id; any other type, including null, maps to the yearly
     * one.
     */
    private String getSkuBySubscriptionType(SubscriptionType subscriptionType) {
        return subscriptionType == SubscriptionType.MONTHLY ?
                PLAYERLINE_PRO_SUBSCRIPTION_MONTHLY_SKU : PLAYERLINE_PRO_SUBSCRIPTION_YEARLY_SKU;
    }

    /**
     * Builds the two-line price label for a radio button. Yearly prices are shown per month: if
     * Utils.extarctPairPrice("$19.99") gives (19.99, "$"), the amount is "$1.67" and the text is
     * "$1.67\n$19.99 billed yearly". For "$2.99" monthly it is "$2.99\nbilled monthly". Without a
     * "$" the currency text goes after the number, as "2.99 EUR".
     */
    private SpannableString buildStyledPriceText(String price, SubscriptionType subscriptionType) {
        String monthlyPeriod = "\nbilled monthly";
        String yearlyPeriod = "\n" + price + " billed yearly";
        Pair<Double, String> pricePair = Utils.extarctPairPrice(price);
        String amount;
        if (subscriptionType == SubscriptionType.YEARLY) {
            // Yearly price is shown per month
            String monthlyAmount = String.format(Locale.ROOT, "%.2f", pricePair.first / 12);
            amount = price.contains("$") ? pricePair.second + monthlyAmount : monthlyAmount + " " + pricePair.second;
        } else {
            amount = price.contains("$") ? pricePair.second + pricePair.first : pricePair.first + " " + pricePair.second;
        }

        String allText = amount + (subscriptionType == SubscriptionType.MONTHLY ? monthlyPeriod : yearlyPeriod);

        SpannableString ss = new SpannableString(allText);
        // The amount gets the 1.4 size span, and the head span below covers it too, so the two
        // factors stack on the amount.
        ss.setSpan(new RelativeSizeSpan(1.4f),0,amount.length(),0); // set size

        // Monthly text is split at "billed", so its newline stays in the white head; yearly text
        // is split at the newline before the full yearly price.
        int indexOfSeparator = ss.toString().indexOf(subscriptionType == SubscriptionType.MONTHLY ? "billed" : "\n");
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, indexOfSeparator, 0);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, indexOfSeparator, 0);

        ss.setSpan(new RelativeSizeSpan(0.7f), indexOfSeparator, ss.length(), 0);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), indexOfSeparator, ss.length(), 0);
        ss.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0,
                ss.length(),
                0);
        return ss;
    }

    /**
     * Redraws from the current pro config. Pro users get the subscribe panel and screenshots
     * hidden. For others, screenshots load when present and the panel is shown when both options
     * are offered. Price labels and the call-to-action are set only when the config has content.
     */
    private void initUIFromConfig() {
        ConfigManager configManager = ConfigManager.getInstance();
        ProConfigContent proConfigContent = configManager.getProConfig().getProConfigContent();

        if (configManager.getProConfig().isPro()) {
            mFlSubscribePanel.setVisibility(View.GONE);
            mLlScreenshotContainer.setVisibility(View.GONE);
        } else {
            if (proConfigContent != null && proConfigContent.getScreenshots() != null) {
                initScreenshots(proConfigContent.getScreenshots());
            }
            if (showSubscibePanel() ) {
                mFlSubscribePanel.setVisibility(View.VISIBLE);
            }
        }

        if (proConfigContent != null) {
            // A price read from the store wins; an empty or null field falls back to the fixed
            // price.
            if (monthlySubscriptionPrice != null && !monthlySubscriptionPrice.isEmpty()) {
                mRbSubscribeMonthly.setText(buildStyledPriceText(monthlySubscriptionPrice, SubscriptionType.MONTHLY));
            } else {
                mRbSubscribeMonthly.setText(buildStyledPriceText(SUBSCRIPTION_MONTHLY_PRICE, SubscriptionType.MONTHLY));
            }


            if (yearlySubscriptionPrice != null && !yearlySubscriptionPrice.isEmpty()) {
                mRbSubscribeYearly.setText(buildStyledPriceText(yearlySubscriptionPrice, SubscriptionType.YEARLY));
            } else {
                mRbSubscribeYearly.setText(buildStyledPriceText(SUBCRIPTION_YEARLY_PRICE, SubscriptionType.YEARLY));
            }

            // The call-to-action comes as HTML and is parsed with the custom tag handler for tags
            // the default parser does not handle.
            mTvMessageCta.setText(Html.fromHtml(proConfigContent.getMessageProCta(), null, new MyHtmlTagHandler()), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Loads at most the first three screenshots into the three views and ignores the rest; the
     * container is shown once the list has at least one entry.
     */
    private void initScreenshots(ArrayList<ProConfigScreenshot> proConfigScreenshots) {
        if (proConfigScreenshots != null && !proConfigScreenshots.isEmpty()) {
            loadScreenshot(mIvScreenshotOne, proConfigScreenshots.get(0));
            if (proConfigScreenshots.size() > 1) {
                loadScreenshot(mIvScreenshotTwo, proConfigScreenshots.get(1));
            }
            if (proConfigScreenshots.size() > 2) {
                loadScreenshot(mIvScreenshotThree, proConfigScreenshots.get(2));
            }
            mLlScreenshotContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A view becomes visible only when its image has loaded, so a failed or cancelled load leaves
     * the view as it was.
     */
    private void loadScreenshot(final ImageView ivForLoad, final ProConfigScreenshot proConfigScreenshot) {
        ImageLoader.getInstance().displayImage(proConfigScreenshot.getThumbnailUr(),
                ivForLoad, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ivForLoad.setVisibility(View.VISIBLE);
                        ivForLoad.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Switches between the loading state and the content. Hiding the progress bar makes the
     * call-to-action, the panel and the screenshots visible whatever the config says, so callers
     * redraw from config afterwards.
     */
    private void showHideProgressBar(boolean show) {
        mTvMessageCta.setVisibility(show ? View.GONE : View.VISIBLE);
        mFlSubscribePanel.setVisibility(show ? View.GONE : View.VISIBLE);
        mLlScreenshotContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean showDialogAboutActiveSubscription(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return false;
        }
        String plUserId = accountIdentifiers.getObfuscatedAccountId();
        if (plUserId == null) {
            return false;
        }
        String userId = SharedPreference.getData(MyMembershipActivity.this, SharedPreference.USER_ID);
        return !plUserId.equals(userId);
    }

    private String getUserIdFromSubscription(Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null) {
            return null;
        }
        String plUserId = accountIdentifiers.getObfuscatedAccountId();
        return plUserId;
    }

    /**
     * Builds a custom dialog with buttons to view store subscriptions, send feedback with the
     * message and purchase JSON, or cancel.
     */
    private void showActiveSubscriptionDialog(String plUserId, String plUserName, final String subscriptionJson) {
        Log.d(TAG, "subscriptionJson: " + subscriptionJson);
        AlertDialog.Builder builder = new AlertDialog.Builder(MyMembershipActivity.this);
        builder.setCancelable(true);
        final AlertDialog alert = builder.create();
        LayoutInflater inflater = getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogLayout = inflater.inflate(R.layout.subscription_existed_dialog_layout, null);

        alert.setView(dialogLayout);

        TextView mTvMessage = (TextView) dialogLayout.findViewById(R.id.tv_message);
        mTvMessage.setText(buildMessageForSubscirptionDialog(plUserId, plUserName));

        Button btnViewSubscriptions = (Button) dialogLayout.findViewById(R.id.btn_view_subscriptions);
        btnViewSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store's account page in whatever app handles the view intent.
                String googleSubscriptionUrl = "https://play.google.com/store/account";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleSubscriptionUrl));
                startActivity(intent);
            }
        });


        Button btnSendFeedback = (Button) dialogLayout.findViewById(R.id.btn_send_feedback);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zendeskInfo = buildZendeskInfo(mTvMessage.getText().toString(), subscriptionJson);
                Log.d(TAG, "Zendesk Feedback: " + zendeskInfo);
                setZendeskFeedbackAdditionalInfo(zendeskInfo);
                onSendFeedback();
            }
        });

        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        final TextView mTvResponse = (TextView) dialogLayout.findViewById(R.id.tv_subscription_response);
        mTvResponse.setTextIsSelectable(true);
        final Button mBtnShowResponse = (Button) dialogLayout.findViewById(R.id.btn_show_response);
        // The raw purchase JSON and its toggle button are shown only when the stored flag,
        // trimmed, equals "true".
        if (!"true".equals(SharedPreference.getData(this, SharedPreference.SHOW_SERVER_RESPONSE).trim())) {
            mTvResponse.setVisibility(View.GONE);
            mBtnShowResponse.setVisibility(View.GONE);
        }
        mBtnShowResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is set on every click, then visibility and button label flip between
                // shown and hidden.
                mTvResponse.setText(subscriptionJson);
                if (mTvResponse.getVisibility() == View.VISIBLE) {
                    mTvResponse.setVisibility(View.GONE);
                    mBtnShowResponse.setText("Show response");
                } else {
                    mTvResponse.setVisibility(View.VISIBLE);
                    mBtnShowResponse.setText("Hide response");
                }
            }
        });

        // The title feature must be requested before show, or the window will not accept it.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Colours the account id together with the '#' before it, hence the start index minus one, and
     * the username. With id "42" the span covers "#42". Each span uses the first occurrence of the
     * value in the message.
     */
    private Spannable buildMessageForSubscirptionDialog(String plUserId, String plUserName) {
        String fullMessage = "It looks you already have an existing subscription for Playerline account #" + plUserId + " (username '" + plUserName + "'). Please contact us using \"Send Feedback\" if you need further assistance.";
        Spannable result = new SpannableString(fullMessage);
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_green)), fullMessage.indexOf(plUserId) - 1, fullMessage.indexOf(plUserId) + plUserId.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_green)), fullMessage.indexOf(plUserName), fullMessage.indexOf(plUserName) + plUserName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Joins the dialog message and the purchase JSON, separated by a blank line and a "Response: "
     * prefix, for the feedback request.
     */
    private String buildZendeskInfo(String dialogMessage, String subscriptionJson) {
        StringBuilder builder = new StringBuilder(dialogMessage);
        builder.append("\n\n");
        builder.append("Response: ");
        builder.append(subscriptionJson);
        return builder.toString();
    }

    /**
     * Tracks a subscription attempt under the Pro category with the plan as label and type. When
     * isResult is true, a completion suffix is added to the action, so attempts and completed
     * purchases appear as separate actions.
     */
    private void trackSubscriptionEvent(boolean isResult, SubscriptionType subscriptionType) {
        String eventAction = "AttemptToBecomeProBySubscription";
        String eventCategory = "Pro";
        String eventLabel = "";
        Map<String, String> details = new HashMap<String, String>();

        switch (subscriptionType) {
            case MONTHLY:
                details.put("type", "monthly");
                eventLabel = "Monthly subscription";
                break;
            case YEARLY:
                details.put("type", "yearly");
                eventLabel = "Yearly subscription";
                break;
        }

        if (isResult) {
            eventAction += " > " + "\u0441omplete";
            Log.d(TAG, "event: " + eventAction);
        }

        mPlTrackingHelper.trackEvent(eventAction, eventCategory, eventLabel, details);
    }

    /**
     * Tracks a failed purchase under the same action with a failure suffix, adding the billing
     * debug message as "label" and the response code as "id" to the details.
     */
    private void trackFailedSubscriptionEvent(String code, String message, SubscriptionType subscriptionType) {
        String eventAction = "AttemptToBecomeProBySubscription";
        String eventCategory = "Pro";
        String eventLabel = "";
        Map<String, String> details = new HashMap<String, String>();

        switch (subscriptionType) {
            case MONTHLY:
                details.put("type", "monthly");
                eventLabel = "Monthly subscription";
                break;
            case YEARLY:
                details.put("type", "yearly");
                eventLabel = "Yearly subscription";
                break;
        }

        eventAction += " > " + "failed";
        details.put("label", message);
        details.put("id", code);
        Log.d(TAG, "event: " + eventAction);

        mPlTrackingHelper.trackEvent(eventAction, eventCategory, eventLabel, details);
    }

    private void log(String s){
        Log.d(TAG, s);
    }

    /**
     * Shows the yearly saving against twelve monthly payments. With prices 2.99 and 19.99, the
     * yearly price per month is 1.6658, and (2.99 - 1.6658) / 2.99 * 100 = 44.29, which rounds to
     * "Save 44%".
     */
    private void initSaveLabel(){
        double monthlyPrice = Utils.extarctPairPrice(monthlySubscriptionPrice).first;
        double yearlyPrice = Utils.extarctPairPrice(yearlySubscriptionPrice).first;
        double yearlyPriceMonthly = yearlyPrice/12;
        double savePercentage = (monthlyPrice - yearlyPriceMonthly)/monthlyPrice * 100;
        String label = "Save " + Math.round(savePercentage) + "%";
        SpannableString ss = new SpannableString(label);
        // Index 5 is just after "Save ", so only the number and percent sign are enlarged.
        ss.setSpan(new RelativeSizeSpan(1.5f),5,label.length(),0); // set size
        mTvSave.setText(ss);
    }

}
