package com.zendesk.sdk;

/**
 * Stand-in for the Zendesk SDK's resource class: not the real library. Its resources are the
 * app's (res/layout/row_section.xml, res/layout/row_search_article.xml), as the build's R of each
 * library does.
 */
public final class R {

    public static final class layout extends com.teldavia.android.R.layout {
    }

    public static final class id extends com.teldavia.android.R.id {
    }
}
