/*
 * Hosts one WebView page whose title, loading message and address come from the starting intent:
 * SELECTED_ACTION picks the kind of page and SELECTED_FEED_URL gives the URL. onCreate sets up the
 * toolbar and the WebView clients, then loadWebViewItem sets the title, loads the URL and shows a
 * progress dialog, which the WebViewClient hides when the page finishes. Links followed inside the
 * page load in the same WebView. Stopping halts loading and resets the selected action, and back
 * closes any shown alert dialog first.
 */
package com.teldavia.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;

public class BrowserActivity extends BaseActionBarActivity
{
    /**
     * Protected and read by the anonymous clients and by onStop, which checks it for null before
     * stopping a load.
     */
    protected WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Options menu / action bar setup
        setContentView(R.layout.activity_webview);

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true); // show home as up button
        ab.setDisplayShowTitleEnabled(true);

        // Set and configure the view where the url is displayed
        webview = (WebView) findViewById(R.id.playerline_webview);
        WebSettings webSettings = webview.getSettings();
        // JavaScript may run, but pages are not allowed to open new windows on their own.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Must be read before loadWebViewItem, which switches on it; it is 0 when the extra is
        // absent, which leads to the default case.
        currentWebViewAction = getIntent().getIntExtra("SELECTED_ACTION", 0);

        webview.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged( WebView view, int progress )
            {
                // WebView reports progress from 0 to 100 while Activity.setProgress takes 0 to
                // 10000, so 45 percent becomes 4500.
                BrowserActivity.this.setProgress(progress * 100);
            }
        });

        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon )
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished(view, url);
                // Closes the dialog that loadWebViewItem showed, once any page load ends.
                hideProgressDialog();
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View v, MotionEvent event )
            {
                // Returning false leaves every touch to the WebView itself, so scrolling and taps
                // still work.
                return false;
            }
        });

        // Clears any earlier content before the new page is loaded.
        webview.clearView();

        loadWebViewItem();
    }

    private void loadWebViewItem()
    {
        String msgLoading = getString(R.string.loading_dialog_header);
        String msg;
        String title;
        String extraUrl = "";
        Bundle b = getIntent().getExtras();

        // With no extras at all, the URL stays an empty string.
        if (b != null)
        {
            extraUrl = b.getString("SELECTED_FEED_URL");
        }

        // Actions 8 to 12 differ only in title and message; 19 also scales the whole page to fit
        // the screen; any other value, including 0, uses the app name and a generic message.
        switch (currentWebViewAction)
        {
            case 8:
                // web page with player bio
                title = getString(R.string.player_wikipedia_header);
                msg = getString(R.string.loading_player_bio_msg);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

            case 9:
                // web page with player videos
                title = getString(R.string.player_video_header);
                msg = getString(R.string.loading_player_video_msg);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);

                break;

            case 10:
                // web page with player news
                title = getString(R.string.player_articles_header);
                msg = getString(R.string.loading_player_articles_msg);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

            case 11:
                // web page with player tweets
                title = getString(R.string.player_tweets_header);
                msg = getString(R.string.loading_player_tweets_msg);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

            case 12:
                // web page with player blogs
                title = getString(R.string.player_blogs_header);
                msg = getString(R.string.loading_player_blogs_msg);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

            case 19:
                // web page with weekly stats graphics
                title = getString(R.string.weekly_stats);
                msg = getString(R.string.loading_weekly_stats);

                setTitle(title);

                // Display the entire page scaled to fit the screen
                webview.getSettings().setUseWideViewPort(true);
                webview.getSettings().setLoadWithOverviewMode(true);

                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

            default:
                title = getString(R.string.app_name);
                msg = getString(R.string.loading);

                setTitle(title);
                webview.loadUrl(extraUrl);
                showProgressDialog(msgLoading, msg);
                break;

        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        // Stop the loading of the url
        if (webview != null)
        {
            // Loading is stopped before super.onStop, so the page does not keep loading while the
            // activity is hidden.
            webview.stopLoading();
        }
        super.onStop();

        // The selected action is cleared once the activity stops.
        currentWebViewAction = 0;
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed()
    {
        // The inherited mAlertDialog is closed before the default back handling runs.
        if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();

        super.onBackPressed();
    }
}
