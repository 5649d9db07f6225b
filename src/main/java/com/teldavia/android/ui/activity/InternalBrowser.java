/*
 * Shows a web page inside the app: on creation it reads the URL and the action bar title from the
 * launching intent's extras, then sets up the web view, and a pull-to-refresh reloads the page
 * through the base browser's refresh.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;

import com.teldavia.android.R;

public class InternalBrowser extends BaseBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDataFromIntent();

        initWebView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_webview;
    }

    private void getDataFromIntent() {
        // Without extras, neither the URL nor the title is set.
        if (getIntent().getExtras() != null) {
            setUrlToLoad(getIntent().getExtras().getString("arg_url"));
            initActionBar(getIntent().getExtras().getString("arg_resource_name"));
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }
}
