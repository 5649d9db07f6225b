/*
 * Checks that web pages open inside the app. The first test starts the app, keeps jumping to the
 * end of the home news list until the item titled CALDER appears, and clicks it. It then waits
 * until a visible news page's WebView has loaded that item's details page on the stub server. The
 * second test launches both browser screens directly with their URL extras and reads the URL each
 * WebView last loaded.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.model.NewsListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web pages inside the app: a news item with a details URL from the feed, and the browsers that
 * its source link and a resource open.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String CALDER = "Calder signs four-year extension";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the adapter index of the first NewsListItem with that title, or -1 when there is no
     * adapter or no match; items of other types are skipped.
     */
    private static int position(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NewsListItem && title.equals(((NewsListItem) item).title)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a shown news page's web view (the pager holds several) loaded the URL. */
    private static boolean loads(View view, String url) {
        // Only a visible web news container counts, so pager pages that are built but hidden
        // cannot satisfy the check; otherwise the method searches every child of each view group.
        if (view.getId() == R.id.ll_web_news_container && view.getVisibility() == View.VISIBLE) {
            return url.equals(shadowOf((WebView) view.findViewById(R.id.wv_news_item)).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loads(((ViewGroup) view).getChildAt(i), url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewsItemWithADetailsUrlShowsThatPageInTheApp() {
        HomeActivity home = host.startApp();
        ListView list = home.findViewById(R.id.player_news_list);
        assertTrue(host.runUntil(() -> {
            // Jumping to the last row on every poll keeps the list at its end while items are
            // added, until the title is found.
            list.setSelection(list.getCount() - 1);
            return position(list, CALDER) >= 0;
        }));
        int calder = position(list, CALDER);
        // The row view built by the adapter and the row id are passed so that the item listener
        // gets the same arguments as a real tap.
        list.performItemClick(list.getAdapter().getView(calder, null, list), calder, list.getItemIdAtPosition(calder));

        NewsItemActivity item = host.startNextActivity(NewsItemActivity.class);
        String page = host.server.baseUrl() + "/page/news-9003";
        assertTrue(host.runUntil(() -> loads(item.getWindow().getDecorView(), page)));
    }

    @Test
    public void theBrowsersLoadTheUrlTheyAreGiven() {
        String page = host.server.baseUrl() + "/page/draft-guide";
        InternalBrowser internal = host.launch(InternalBrowser.class, new Intent(host.app, InternalBrowser.class)
                .putExtra("arg_url", page).putExtra("arg_resource_name", "Draft Guide")).get();
        // The in-app browser always asks for https.
        assertEquals(page.replace("http:", "https:"),
                shadowOf((WebView) internal.findViewById(R.id.playerline_webview)).getLastLoadedUrl());
        assertEquals("Draft Guide", ((TextView) internal.findViewById(R.id.tv_title)).getText().toString());

        String twitter = "https://twitter.com/teamwire";
        // BrowserActivity takes its URL from SELECTED_FEED_URL and is expected to load it
        // unchanged, unlike the in-app browser.
        BrowserActivity browser = host.launch(BrowserActivity.class, new Intent(host.app, BrowserActivity.class)
                .putExtra("SELECTED_FEED_URL", twitter)).get();
        assertEquals(twitter, shadowOf((WebView) browser.findViewById(R.id.playerline_webview)).getLastLoadedUrl());
    }
}
