/*
 * Renders one in-house ad into a layout or a list row and routes its clicks. Text comes from the
 * ad item, and colors come from it too, with white or dark fallbacks. Every click goes through
 * openDeeplinkWithUrl, which sends paths starting with "deeplinks" to app screens and other valid
 * URLs to the system browser or the in-app ad browser. Drafts and profile need a login: without
 * one, the target is stored and completed later by onFinalLoggedIn. Both constructors register on
 * the event bus, so release must be called when the activity ends.
 */
package com.teldavia.android.utils.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.DraftToolSubmenuItem;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.InternalAdBrowser;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.adapter.AdsItemHolder;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalAdsHelper {
    private final String TAG = "InternalAdsHelper";

    /**
     * Used as the Context for every Intent, and cast to BaseActionBarActivity for login checks and
     * feedback, so those deeplinks need that subclass.
     */
    private AppCompatActivity mActivity;
    /**
     * Set only by the two-argument constructor and read only by displayInternalAds; a helper built
     * with one argument logs and returns there.
     */
    private PLAdsItem mPlAdsItem;
    /**
     * Screen waiting for a login to finish; reset at the start of every openDeeplinkWithUrl call
     * and after every login event, so an old click cannot fire on a later login.
     */
    private String mInternalAdType = null;
    /**
     * Submenu title from the last drafts deeplink, kept so the login handler can open the same
     * submenu.
     */
    private String mDraftSubmenuTitle = null;
    /**
     * Set when a login event opens drafts. It is cleared when a new drafts click waits for login.
     */
    private boolean mLoadingDrafts = false;

    /**
     * For list use, where displayInternalAdsAsListItem receives the item on each call; it still
     * registers on the bus, so release is required.
     */
    public InternalAdsHelper(AppCompatActivity activity) {
        this.mActivity = activity;
        BusProvider.getInstance().register(this);
    }

    public InternalAdsHelper(AppCompatActivity activity, PLAdsItem plAds) {
        this.mActivity = activity;
        this.mPlAdsItem = plAds;
        BusProvider.getInstance().register(this);
    }

    /**
     * Binds the stored item into a view that must contain all the ad ids looked up below, then
     * makes the container visible and clickable.
     */
    public void displayInternalAds(View view, DisplayImageOptions options) {
        if (mPlAdsItem == null) {
            Log.d(TAG, "plAds null!");
            return;
        }

        final LinearLayout llAdContainer = (LinearLayout) view.findViewById(R.id.ll_ad_container);
        final LinearLayout llAdsMainData = (LinearLayout) view.findViewById(R.id.ll_ads_main_data);
        TextView tvAdsHeadline = (TextView) view.findViewById(R.id.tv_ads_headline);
        TextView tvAdsSummary = (TextView) view.findViewById(R.id.tv_ads_summary);
        TextView tvAdsCallToAction = (TextView) view.findViewById(R.id.tv_ads_call_to_action);
        TextView tvAdsTitle = (TextView) view.findViewById(R.id.tv_tv_ads_branding_title);
        final ImageView mIvMainLogo = (ImageView) view.findViewById(R.id.iv_main_ads_image);
        ImageView ivAdsLogo = (ImageView) view.findViewById(R.id.iv_ads_branding_logo);

        tvAdsHeadline.setText(mPlAdsItem.getTitle());
        tvAdsSummary.setText(mPlAdsItem.getDescription());
        tvAdsCallToAction.setText(mPlAdsItem.getCta());
        tvAdsTitle.setText(mPlAdsItem.getSource());
        // The branding logo is hidden and nothing here shows it again.
        ivAdsLogo.setVisibility(View.INVISIBLE);

        // The image loads asynchronously; only a completed load makes the main image visible, so a
        // failed or cancelled load leaves its visibility as the layout set it.
        ImageLoader.getInstance().displayImage(mPlAdsItem.getImage(), mIvMainLogo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mIvMainLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Keeps headline plus summary near three lines: a one-line headline allows a two-line
        // summary. getLineCount is 0 before the TextView is laid out, and then, like at three or
        // more lines, the summary's max lines stay unchanged.
        if (tvAdsHeadline.getLineCount() == 1) {
            tvAdsSummary.setMaxLines(2);
        } else if (tvAdsHeadline.getLineCount() == 2) {
            tvAdsSummary.setMaxLines(1);
        }

        // Color.parseColor accepts forms like "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on other strings; only null falls back to white.
        if (mPlAdsItem.getTextCtaColor() != null) {
            tvAdsCallToAction.setTextColor(Color.parseColor(mPlAdsItem.getTextCtaColor()));
        } else {
            tvAdsCallToAction.setTextColor(Color.WHITE);
        }

        if (mPlAdsItem.getBg_color() != null) {
            llAdsMainData.setBackgroundColor(Color.parseColor(mPlAdsItem.getBg_color()));
        } else {
            llAdsMainData.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.background_dark));
        }

        if (mPlAdsItem.getTextPrimaryColor() != null) {
            tvAdsHeadline.setTextColor(Color.parseColor(mPlAdsItem.getTextPrimaryColor()));
        } else {
            tvAdsHeadline.setTextColor(Color.WHITE);
        }

        // One secondary color serves both the summary and the branding title.
        if (mPlAdsItem.getTextSecondaryColor() != null) {
            tvAdsSummary.setTextColor(Color.parseColor(mPlAdsItem.getTextSecondaryColor()));
            tvAdsTitle.setTextColor(Color.parseColor(mPlAdsItem.getTextSecondaryColor()));
        } else {
            tvAdsSummary.setTextColor(Color.WHITE);
            tvAdsTitle.setTextColor(Color.WHITE);
        }
        llAdsMainData.setVisibility(View.VISIBLE);
        llAdContainer.setVisibility(View.VISIBLE);
        // Unlike the list variant, this click is tracked before opening; a target of exactly
        // "external" opens the system browser, and any other value opens the in-app browser.
        llAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "InternalAd onClick");
                trackAdClickEvent(mActivity, mPlAdsItem.getTitle(), mPlAdsItem.getId());
                openDeeplinkWithUrl(mPlAdsItem.getUrl(), mPlAdsItem.getTitle(), "external".equals(mPlAdsItem.getTarget()));
            }
        });
    }

    /**
     * A list can reuse the holder for different items, so each call sets text, colors and click
     * listeners again from the given item instead of from mPlAdsItem.
     */
    public void displayInternalAdsAsListItem(AdsItemHolder holder, DisplayImageOptions options, final PLAdsItem plAdsItem) {
        if (plAdsItem == null) {
            Log.d(TAG, "plAds null!");
            return;
        }

        holder.mTvAdsHeadline.setText(plAdsItem.getTitle());
        holder.mTvAdsSummary.setText(plAdsItem.getDescription());
        holder.mTvAdsCallToAction.setText(plAdsItem.getCta());
        holder.mTvAdsBranding.setText(plAdsItem.getSource());
        holder.mIvBrandingLogo.setVisibility(View.INVISIBLE);

        ImageLoader.getInstance().displayImage(plAdsItem.getImage(), holder.mIvMainLogo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.mIvMainLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Same line balancing as displayInternalAds, with the same reliance on the headline being
        // laid out already.
        if (holder.mTvAdsHeadline.getLineCount() == 1) {
            holder.mTvAdsSummary.setMaxLines(2);
        } else if (holder.mTvAdsHeadline.getLineCount() == 2) {
            holder.mTvAdsSummary.setMaxLines(1);
        }

        holder.mLlAdsMainData.setVisibility(View.VISIBLE);
        holder.mLlAdsBanner.setVisibility(View.VISIBLE);

        if (plAdsItem.getTextCtaColor() != null) {
            holder.mTvAdsCallToAction.setTextColor(Color.parseColor(plAdsItem.getTextCtaColor()));
        } else {
            holder.mTvAdsCallToAction.setTextColor(Color.WHITE);
        }

        if (plAdsItem.getBg_color() != null) {
            holder.mLlAdsMainData.setBackgroundColor(Color.parseColor(plAdsItem.getBg_color()));
        } else {
            holder.mLlAdsMainData.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.background_dark));
        }

        if (plAdsItem.getTextPrimaryColor() != null) {
            holder.mTvAdsHeadline.setTextColor(Color.parseColor(plAdsItem.getTextPrimaryColor()));
        } else {
            holder.mTvAdsHeadline.setTextColor(Color.WHITE);
        }

        if (plAdsItem.getTextSecondaryColor() != null) {
            holder.mTvAdsSummary.setTextColor(Color.parseColor(plAdsItem.getTextSecondaryColor()));
            holder.mTvAdsBranding.setTextColor(Color.parseColor(plAdsItem.getTextSecondaryColor()));
        } else {
            holder.mTvAdsSummary.setTextColor(Color.WHITE);
            holder.mTvAdsBranding.setTextColor(Color.WHITE);
        }

        // The data area and the image open the same target; no click tracking is sent from list
        // rows.
        holder.mLlAdsMainData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeeplinkWithUrl(plAdsItem.getUrl(), plAdsItem.getTitle(), "external".equals(plAdsItem.getTarget()));
            }
        });

        holder.mIvMainLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeeplinkWithUrl(plAdsItem.getUrl(), plAdsItem.getTitle(), "external".equals(plAdsItem.getTarget()));
            }
        });
    }

    public void openDeeplinkWithUrl(String url, String title, boolean isExternalLink) {
        Uri uri = Uri.parse(url);
        List<String> pathSegmentsList = uri.getPathSegments();
        Log.d(TAG, "url: " + url + " | " + isExternalLink + " | " + title);
        mInternalAdType = null;

        if (pathSegmentsList != null && !pathSegmentsList.isEmpty() &&
                pathSegmentsList.get(0).equals(InternalAdsUrlSegments.DEEPLINKS)) {
            // The list is non-empty here, so the last segment is not null; a last segment matching
            // no case does nothing.
            switch (uri.getLastPathSegment()) {
                case InternalAdsUrlSegments.MEMBERSHIP:
                    openMyMembership();
                    break;
                case InternalAdsUrlSegments.SEND_FEEDBACK:
                    openSendFeedback();
                    break;
                case InternalAdsUrlSegments.MY_DRAFTS:
                    // The segment at index 2 (the third), when present, is taken as the draft
                    // submenu display name. openDrafts later matches it against the config.
                    mDraftSubmenuTitle = pathSegmentsList.size() > 2 ? pathSegmentsList.get(2) : null;
                    // The login check comes first; opening drafts without a login is deferred
                    // rather than attempted.
                    if (((BaseActionBarActivity) mActivity).isLoggedIn()) {
                        openDrafts(mDraftSubmenuTitle);
                    } else {
                        // Stores the pending target and clears mLoadingDrafts, so the next login
                        // event opens drafts exactly once.
                        mInternalAdType = InternalAdsUrlSegments.MY_DRAFTS;
                        mLoadingDrafts = false;
                        ((BaseActionBarActivity) mActivity).showLoginOptions();
                    }
                    break;
                case InternalAdsUrlSegments.PROFILE:
                    if (((BaseActionBarActivity) mActivity).isLoggedIn()) {
                        openMyProfile();
                    } else {
                        mInternalAdType = InternalAdsUrlSegments.PROFILE;
                        ((BaseActionBarActivity) mActivity).showLoginOptions();
                    }
                    break;
            }
        } else {
            if (URLUtil.isValidUrl(url)) {
                if (isExternalLink) {
                    Utils.openUrlInBrowser(mActivity, url);
                } else {
                    Intent intent = new Intent(mActivity, InternalAdBrowser.class);
                    // The URL and title are passed as extras under these keys.
                    intent.putExtra("arg_url", url);
                    intent.putExtra("arg_resource_name", title);
                    mActivity.startActivity(intent);
                }
            } else {
                Log.d(TAG, "Url " + url + " is not valid");
            }
        }
    }

    /**
     * Opens the profile screen with a flag marking it as the user's own profile;
     * FLAG_ACTIVITY_NEW_TASK is set on the launch.
     */
    private void openMyProfile() {
        Intent intent = new Intent(mActivity, ProfileActivity.class);
        intent.putExtra("is_opening_my_profile", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private void openMyMembership() {
        Intent myMembershipIntent = new Intent(mActivity, MyMembershipActivity.class);
        mActivity.startActivity(myMembershipIntent);
    }

    /**
     * Feedback is delegated to the activity together with the extra info it supplies.
     */
    private void openSendFeedback() {
        ((BaseActionBarActivity) mActivity).initSendFeedback(((BaseActionBarActivity) mActivity).getZendeskFeedbackAdditionalInfo());
    }

    /**
     * Finds the URL for a drafts submenu in the app config, then launches the drafts web view. If
     * the config has no drafts tool, nothing opens.
     */
    private void openDrafts(String draftTitle) {
        Log.d(TAG, "openDrafts");
        AppConfigDraftTool draftTool = ConfigManager.getInstance().getConfigDraftTool();
        if (draftTool != null) {
            List<DraftToolSubmenuItem> submenuDataList = draftTool.getSubmenuItems();
            String url = "";

            // The first submenu whose display name equals the title wins; with no match, or a null
            // title, the URL stays empty and the screen still launches.
            for (DraftToolSubmenuItem draftToolSubmenuItem : submenuDataList) {
                if (draftToolSubmenuItem.getDisplayName().equals(draftTitle)) {
                    url = draftToolSubmenuItem.getUrl();
                    break;
                }
            }

            Intent mIntent = new Intent(mActivity, DraftToolWebViewActivity.class);
            // SINGLE_TOP reuses a drafts screen already at the top of the task instead of stacking
            // a second one.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("arg_url", url);
            mIntent.putExtra("arg_display_name", draftTitle);
            // The current sport is passed from the preference stored under "SPORT_ITEM".
            mIntent.putExtra("arg_sport", SharedPreference.getData(mActivity, "SPORT_ITEM"));
            mActivity.startActivity(mIntent);
        }
    }

    /**
     * Without this call the bus keeps a reference to the helper, and so to the activity, and keeps
     * delivering login events to it.
     */
    public void release() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Completes the target stored by openDeeplinkWithUrl after a login. The drafts branch sets
     * mLoadingDrafts, and the type is cleared below, so a repeated event does not open drafts
     * twice.
     */
    @Subscribe
    public void onFinalLoggedIn(FinalLoginEvent event) {
        Log.d(TAG, "onLoggedInViaEmail event: " + mInternalAdType);

        if (InternalAdsUrlSegments.MY_DRAFTS.equals(mInternalAdType) && !mLoadingDrafts) {
            mLoadingDrafts = true;
            openDrafts(mDraftSubmenuTitle);
        } else if (InternalAdsUrlSegments.PROFILE.equals(mInternalAdType)) {
            Log.d(TAG, "opening profile");
            openMyProfile();
        }
        // Cleared whether or not anything was opened, so a later login that no ad click asked for
        // opens nothing.
        mInternalAdType = null;
    }

    /**
     * Matched by exact, case-sensitive equality against decoded path segments, so the spaces in
     * these values must appear in the URL, typically as %20.
     */
    private interface InternalAdsUrlSegments {
        public static final String DEEPLINKS = "deeplinks";

        public static final String MY_DRAFTS = "My Drafts";
        public static final String SEND_FEEDBACK = "Feedback";
        public static final String PLAYERLINE_PRO = "Playerline Pro";
        public static final String PROFILE = "Profile";
        public static final String MEMBERSHIP = "My Membership";
    }

    /**
     * Sends one "InternalAdClick" event in the "Ads" category, using the title as both label and
     * the "label" parameter and the ad id as "id".
     */
    private void trackAdClickEvent(Context context, String adtitle, String adid) {
        PLTrackingHelper tracking = new PLTrackingHelper(context);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("label", adtitle);
        eventParams.put("id", adid);
        tracking.trackEvent("InternalAdClick", "Ads",
                adtitle, eventParams);
    }

    /**
     * Returns true for any item, including null; the argument is not read.
     */
    public boolean canDisplayProAdsForCurrentAppId(PLAdsItem plAdsItem) {
        return true;
    }
}
