/*
 * Hosts a WebView in-app browser; subclasses supply its layout and the URL. onCreate inflates the
 * layout, finds the views, wires pull-to-refresh, and applies JavaScript, no-cache and HTML5
 * storage settings plus a user agent carrying the app name and version. A subclass then calls
 * setUrlToLoad and then initWebView, which installs both client callbacks, forces https, records a
 * tracking event and starts the load. The progress bar, swipe spinner and back/forward icons
 * follow the WebView callbacks and navigation actions, and onPageFinished closes each load by
 * updating them and calling the optional page-loaded callback.
 */
package com.teldavia.android.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldavia.android.R;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseBrowserActivity extends BaseActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lets a subclass react after each page finishes; it is invoked at the end of onPageFinished,
     * including after back, forward and reload.
     */
    interface OnPageLoadedCallback {
        void onPageLoaded();
    }

    private final String TAG = BaseBrowserActivity.class.getSimpleName();

    protected WebView mWebView;
    private ProgressBar mProgressBarHorizontal;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mUrlToLoad;
    private OnPageLoadedCallback mPageLoadedCallback;

    /**
     * Assigned in onCreateOptionsMenu and used by onPageFinished to enable or grey out the arrows.
     */
    private MenuItem mMenuItemForward;
    private MenuItem mMenuItemBackward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and the views must be found before the listener
        // and WebView setup steps that use them.
        setContentView(getLayoutResource());
        findViews();
        setListeners();
        applyWebViewSettings();
        // Runs after applyWebViewSettings and appends to the WebView's default user agent.
        setUserAgentWithVersion();
        Log.d(TAG, "User Agent: " + mWebView.getSettings().getUserAgentString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.internal_browser_menu, menu);

        mMenuItemForward = menu.findItem(R.id.action_forward);
        mMenuItemBackward = menu.findItem(R.id.action_backward);

        // An arrow starts greyed out and disabled when there is no history in its direction;
        // onPageFinished updates both arrows after each load.
        if (!mWebView.canGoBack()) {
            mMenuItemBackward.setEnabled(false);
            mMenuItemBackward.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.grey),
                PorterDuff.Mode.SRC_ATOP);
        }

        if (!mWebView.canGoForward()) {
            mMenuItemForward.setEnabled(false);
            mMenuItemForward.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.grey),
                PorterDuff.Mode.SRC_ATOP);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_backward:
                if (mWebView.canGoBack()) {
                    // Turns the arrow green and shows the bar at 0 before navigating; the WebView
                    // callbacks then advance the bar and hide it when the page finishes.
                    item.setEnabled(true);
                    item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.pl_green),
                        PorterDuff.Mode.SRC_ATOP);

                    mProgressBarHorizontal.setVisibility(View.VISIBLE);
                    mProgressBarHorizontal.setProgress(0);
                    mWebView.goBack();
                }
                // The tap is consumed even when there is no page to go back to, so it then does
                // nothing.
                return true;
            case R.id.action_forward:
                if (mWebView.canGoForward()) {
                    item.setEnabled(true);
                    item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.pl_green),
                        PorterDuff.Mode.SRC_ATOP);

                    mProgressBarHorizontal.setVisibility(View.VISIBLE);
                    mProgressBarHorizontal.setProgress(0);
                    mWebView.goForward();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The back key walks the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (mWebView.canGoBack()) {
            mProgressBarHorizontal.setVisibility(View.VISIBLE);
            mProgressBarHorizontal.setProgress(0);
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Subclass layouts must contain playerline_webview, progress_bar and swipeContainer, or the
     * setup steps that follow throw a NullPointerException.
     */
    protected void findViews() {
        mWebView = (WebView) findViewById(R.id.playerline_webview);
        mProgressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
    }

    protected abstract int getLayoutResource();

    private void setListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void initActionBar(String title) {
        setToolbarTitle(title);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // getSupportActionBar must be non-null here, so the layout or theme has to provide an
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void applyWebViewSettings() {
        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE fetches every page from the network instead of the HTTP cache.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The methods are looked up by name at run time, so each call works only where that
        // WebSettings method exists. The first missing one throws NoSuchMethodException and skips
        // every call after it, so DOM storage and the database settings, which come first, are
        // applied before any app-cache lookup can fail.
        if (Build.VERSION.SDK_INT >= 5) {
            try {
                Log.d(TAG, "Enabling HTML5-Features");
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", boolean.class);
                m1.invoke(webViewSettings, Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", boolean.class);
                m2.invoke(webViewSettings, Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath", String.class);
                m3.invoke(webViewSettings, "/data/data/" + getPackageName() + "/databases/");

                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", long.class);
                // 1024 * 1024 * 8 = 8,388,608 bytes; invoke unboxes the Integer and widens it to
                // the long parameter.
                m4.invoke(webViewSettings, 1024 * 1024 * 8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath", String.class);
                m5.invoke(webViewSettings, "/data/data/" + getPackageName() + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
                m6.invoke(webViewSettings, Boolean.TRUE);

                Log.d(TAG, "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }

        }
    }

    protected void initWebView() {
        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        try {
            // Replaces every "http:" in the string, not just the scheme, so a query parameter
            // holding "http:" is rewritten too. A null URL throws a NullPointerException here,
            // which is caught, and execution goes on to the broken-link toast.
            mUrlToLoad = mUrlToLoad.replaceAll("http:", "https:");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is tracked before the URL is checked, so a null or empty URL is still recorded.
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("url", mUrlToLoad);
        plTrackingHelper.trackContentView("InternalBrowser", params);
        if (mUrlToLoad != null && !mUrlToLoad.isEmpty()) {
            mWebView.loadUrl(mUrlToLoad);
        } else {
            showToast("Sorry, the link is broken");
        }

        // The bar is shown at 0 right after the load starts, and onPageFinished hides it again.
        mProgressBarHorizontal.setVisibility(View.VISIBLE);
        mProgressBarHorizontal.setProgress(0);
    }

    protected void setUrlToLoad(String urlToLoad) {
        mUrlToLoad = urlToLoad;
    }

    /**
     * Reloads the current page; if the swipe spinner is running, onPageFinished stops it.
     */
    protected void refresh() {
        mProgressBarHorizontal.setVisibility(View.VISIBLE);
        mProgressBarHorizontal.setProgress(0);
        mWebView.reload();
    }

    private void setUserAgentWithVersion() {
        // Appends the app name and version to the default user agent
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
            + " (" + getString(R.string.app_name) + " " + Utils.getAppVersion(this) + ")");
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress runs from 0 to 100 and maps straight onto the bar.
            mProgressBarHorizontal.setProgress(progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each page that reports a title replaces the toolbar title, so the title from
            // initActionBar holds only until the first page title arrives.
            if (getSupportActionBar() != null) {
                setToolbarTitle(title);
            }
        }
    }

    private class CustomWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBarHorizontal.setVisibility(View.VISIBLE);
            mProgressBarHorizontal.setProgress(0);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error; the dialog only tells the user
            // why.
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseBrowserActivity.this);
            int errorCode = error.getPrimaryError();

            String message = getString(R.string.ssl_default_error);

            // Any primary error not listed here keeps ssl_default_error.
            switch (errorCode) {
                case 3:
                    message = getString(R.string.ssl_untrusted_error);
                    break;
                case 2:
                    message = getString(R.string.ssl_hostname_mismatch_error);
                    break;
                case 1:
                    message = getString(R.string.ssl_expired_error);
                    break;
                case 0:
                    message = getString(R.string.ssl_not_valid_error);
                    break;
            }

            builder.setMessage(message);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog2 = builder.create();
            dialog2.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished");
            mWebView.setVisibility(View.VISIBLE);
            mProgressBarHorizontal.setVisibility(View.GONE);

            // Clears the pull-to-refresh spinner that a swipe refresh left running.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // These arrow updates rely on onCreateOptionsMenu having run, since the menu items are
            // assigned only there.
            if (mWebView.canGoBack()) {
                mMenuItemBackward.setEnabled(true);
                mMenuItemBackward.getIcon()
                    .setColorFilter(ContextCompat.getColor(BaseBrowserActivity.this, R.color.pl_green),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                mMenuItemBackward.setEnabled(false);
                mMenuItemBackward.getIcon()
                    .setColorFilter(ContextCompat.getColor(BaseBrowserActivity.this, R.color.grey),
                        PorterDuff.Mode.SRC_ATOP);
            }

            if (mWebView.canGoForward()) {
                mMenuItemForward.setEnabled(true);
                mMenuItemForward.getIcon()
                    .setColorFilter(ContextCompat.getColor(BaseBrowserActivity.this, R.color.pl_green),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                mMenuItemForward.setEnabled(false);
                mMenuItemForward.getIcon()
                    .setColorFilter(ContextCompat.getColor(BaseBrowserActivity.this, R.color.grey),
                        PorterDuff.Mode.SRC_ATOP);
            }

            // Runs last, after the progress bar, spinner and arrows already reflect the finished
            // page.
            if (mPageLoadedCallback != null) {
                mPageLoadedCallback.onPageLoaded();
            }
        }
    }

    /**
     * Replaces any previous callback; passing null stops the notifications.
     */
    public void setPageLoadedCallback(OnPageLoadedCallback pageLoadedCallback) {
        mPageLoadedCallback = pageLoadedCallback;
    }
}
