/*
 * Shows one web page in a WebView screen with a titled toolbar and a loading dialog. onCreate
 * turns JavaScript on and blocks automatic window opening, then attaches a chrome client that
 * drives the window progress and a view client that keeps link navigation inside this WebView and
 * hides the dialog when a page finishes. It then calls loadWebViewItem, which reads the URL and
 * the SELECTED_ACTION value from the intent, sets the title, shows the dialog and starts the load.
 * onStart and onStop begin and end a FlurryAgent session, and onStop also halts loading.
 */
package com.teldavia.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.Utils;

/**
 * Activity used internally for the webview.
 */
public class BrowserActivity extends BaseActionBarActivity {

    /**
     * Set once in onCreate; onStop checks it for null before stopping a load.
     */
    protected WebView webview;

    /**
     * The "SELECTED_ACTION" extra, which picks the title and loading text in loadWebViewItem.
     */
    private int currentWebViewAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        webview = (WebView) findViewById(R.id.playerline_webview);

        final WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        webview.setVisibility(View.VISIBLE);

        // Read before loadWebViewItem because its switch depends on it; when the extra is absent
        // the value is 0, which falls to the default title and message.
        currentWebViewAction = getIntent().getIntExtra("SELECTED_ACTION", 0);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, while the activity's window progress
                // runs to 10000, so 50 becomes 5000.
                BrowserActivity.this.setProgress(progress * 100);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps links inside this WebView instead
                // of handing them to another app.
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Closes the dialog opened by loadWebViewItem, and runs again for each later page
                // the user navigates to.
                BrowserActivity.this.hideProgressDialog();
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the WebView still handles
                // scrolling and taps itself.
                return false;
            }
        });
        webview.clearView();
        loadWebViewItem();
        bringVersionBarToFront();
        setUserAgentWithVersion();
        Log.d(TAG, "User Agent: " + webview.getSettings().getUserAgentString());
    }

    /**
     * Reads the url from the intent extras and creates a header and message
     * for its loading screen.
     */
    private void loadWebViewItem() {
        String mTitle;
        String mMessage;
        final String mHeader = getString(R.string.loading_dialog_header);
        final Bundle extras = getIntent().getExtras();
        // Without extras, an empty string is passed to loadUrl.
        String mUrl = (extras != null) ? extras.getString("SELECTED_FEED_URL") : "";
        // Each listed action picks its own title and loading message; any other value, including
        // 0, uses the app name and a generic loading text.
        switch (currentWebViewAction) {
            case 9:
                mTitle = getString(R.string.player_video_header);
                mMessage = getString(R.string.loading_player_video_msg);
                break;
            case 10:
                mTitle = getString(R.string.player_articles_header);
                mMessage = getString(R.string.loading_player_articles_msg);
                break;
            case 8:
                mTitle = getString(R.string.player_wikipedia_header);
                mMessage = getString(R.string.loading_player_bio_msg);
                break;
            case 12:
                mTitle = getString(R.string.player_blogs_header);
                mMessage = getString(R.string.loading_player_blogs_msg);
                break;
            case 11:
                mTitle = getString(R.string.player_tweets_header);
                mMessage = getString(R.string.loading_player_tweets_msg);
                break;
            case 19:
                mTitle = getString(R.string.weekly_stats);
                mMessage = getString(R.string.loading_weekly_stats);
                // Only this action lays the page out with a wide viewport, zoomed out to fit.
                // These settings are applied before loadUrl below, so the load starts with them in
                // place.
                webview.getSettings().setUseWideViewPort(true);
                webview.getSettings().setLoadWithOverviewMode(true);
                break;
            default:
                mTitle = getString(R.string.app_name);
                mMessage = getString(R.string.loading);
                break;
        }
        setToolbarTitle(mTitle);
        // onPageFinished in the view client hides this dialog again.
        showProgressDialog(mHeader, mMessage);
        webview.loadUrl(mUrl);
    }

    /**
     * Called when the activity is started
     * Used for Flurry sessions started
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Called when the activity is stopped
     * Used for Flurry sessions ended
     */
    @Override
    public void onStop() {
        // Stops any load in progress before stopping, then resets the action to 0 and ends the
        // analytics session.
        if (null != webview) webview.stopLoading();
        super.onStop();
        currentWebViewAction = 0;
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        // Dismisses the base class dialog if it is showing, then lets the normal back handling
        // run.
        if (null != mAlertDialog && mAlertDialog.isShowing()) mAlertDialog.dismiss();
        super.onBackPressed();
    }

    private void setUserAgentWithVersion() {
        // Appends the app name and version in parentheses to the current agent, so a default agent
        // A becomes "A (AppName V)", with V taken from Utils.getAppVersion.
        String newUA = webview.getSettings().getUserAgentString() + " (" + getString(R.string.app_name) + " " + Utils.getAppVersion(this) + ")";
        webview.getSettings().setUserAgentString(newUA);
    }
}
