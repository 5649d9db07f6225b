/*
 * Sets up a browser screen by reading the page URL and the action bar title from the launching
 * intent's extras, then initializing the web view. Pull-to-refresh reloads the page through the
 * base class's refresh.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;

import com.teldavia.android.R;

public class TwitterCustomBrowser extends BaseBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is read from the extras before initWebView runs, so it is already set when the
        // web view is initialized; without extras, no URL or title is set.
        getDataFromIntent();
        initWebView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.twitter_custom_browser_layout;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void getDataFromIntent() {
        if (getIntent().getExtras() != null) {
            setUrlToLoad(getIntent().getExtras().getString("arg_url"));
            initActionBar(getIntent().getExtras().getString("arg_resource_name"));
        }
    }
}
