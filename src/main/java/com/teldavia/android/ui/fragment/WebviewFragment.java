/*
 * Shows a web page inside the app: the path passed as EXTRA_URL is turned into a full address with
 * Constants.buildApiUrl and loaded into a WebView once the activity exists. Three fixed paths are
 * also recorded under their own content-view names, and every load is recorded as InternalBrowser
 * with the full URL. Links followed in the page open in the same view, and a progress bar covers
 * the view until the page finishes.
 */
package com.teldavia.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Fragment that displays webpages
 * 
 */
public class WebviewFragment extends Fragment{

    /**
     * Argument key for the page path that is handed to Constants.buildApiUrl.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    private WebView webView;
    private ProgressBar pbWeb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview,
                container, false);
        webView = (WebView) rootView
                .findViewById(R.id.web_view);
        pbWeb = (ProgressBar) rootView.findViewById(R.id.pbWeb);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Arguments with this key must be set before the fragment reaches this point; otherwise
        // args or urlAddress is null and the comparisons below throw.
        String urlAddress = args.getString(WebviewFragment.EXTRA_URL);

        // Matching is exact apart from case.
        if (urlAddress.equalsIgnoreCase("/about?type=mobile")) {
            // flurry tracking
            PLTrackingHelper trackingHelper = new PLTrackingHelper(getActivity());
            trackingHelper.trackContentView("About", null);
        } else if (urlAddress.equalsIgnoreCase("/tos?type=mobile")) {
            // flurry tracking
            PLTrackingHelper trackingHelper = new PLTrackingHelper(getActivity());
            trackingHelper.trackContentView("TOS", null);
        } else if (urlAddress.equalsIgnoreCase("/privacy?type=mobile")) {
            // flurry tracking
            PLTrackingHelper trackingHelper = new PLTrackingHelper(getActivity());
            trackingHelper.trackContentView("Privacy", null);
        }

        // The tracking above uses the raw path, while the page load and the InternalBrowser event
        // use this built URL.
        String url = Constants.buildApiUrl(getActivity(), urlAddress);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Scripts may run but cannot open new windows on their own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                webView.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Nothing shows the bar again for later links, so it only covers the first load.
                pbWeb.setVisibility(View.GONE);// hide the loading view after the page finished
            }
        });


        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the WebView itself.
                return false;
            }
        });

        // Clears any earlier content before the new page loads.
        webView.clearView();
        pbWeb.setVisibility(View.VISIBLE);// show loading view
        // flurry tracking
        PLTrackingHelper trackingHelper = new PLTrackingHelper(getActivity());
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("url", url);
        trackingHelper.trackContentView("InternalBrowser", eventParams);
        webView.loadUrl(url);
    }
}
