package com.teldavia.android.ui.activity;

/**
 * Opens the link of an internal ad inside the app. It is the internal browser (URL in "arg_url",
 * title in "arg_resource_name"), started under its own name for ad links.
 */
public class InternalAdBrowser extends InternalBrowser {
}
