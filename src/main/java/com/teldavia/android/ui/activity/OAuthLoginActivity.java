package com.teldavia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;

public class OAuthLoginActivity extends AppCompatActivity {

    public static final String EXTRA_AUTH_URL = "EXTRA_AUTH_URL";
    /**
     * Read from "EXTRA_SHARE" and returned unchanged in the result intent.
     */
    private boolean share;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_login);

        String authUrl = getIntent().getStringExtra(EXTRA_AUTH_URL);
        share = getIntent().getBooleanExtra("EXTRA_SHARE", false);

        WebView webView = findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The client is installed before `loadUrl`, so the first page already gets the SSL and
        // redirect handling.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.loadUrl(authUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load before the dialog is built; the page is not shown.
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(OAuthLoginActivity.this);
            String message = getString(R.string.ssl_default_error);
            // Only the four listed error kinds get their own text; any other kind keeps the
            // default message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.ssl_not_valid_error);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.ssl_expired_error);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.ssl_hostname_mismatch_error);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.ssl_untrusted_error);
                    break;
            }
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            builder.create().show();

        }

        /**
         * Returning the default result lets the WebView load every URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            //handle all URL loads in this WebView

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // The callback redirect is matched by substring. The URL goes back to the caller, and
            // the activity closes at once, before the page can finish loading.
            if (url.contains("twittersdk://")) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_URI", url);
                intent.putExtra("EXTRA_SHARE", share);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the progress bar that `onPageStarted` showed.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
