/*
 * Checks that SplashActivity takes browsable VIEW links and forwards them. A news-item link, in
 * either its https or its custom-scheme form, goes to HomeActivity with the id as a string extra;
 * HomeActivity then opens NewsItemActivity with the id as a long. A drafts link goes to
 * DraftToolWebViewActivity only when its webview_url starts with host.server.baseUrl(); otherwise
 * it goes home. open() resolves, launches and waits for the splash, and returns the intent it
 * started.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.teldavia.android.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Deep links: a news item's id goes to the home screen, a drafts page to the draft tool. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The intent the splash screen starts for the link, which the system resolves to it. */
    private Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves that the manifest's intent filter sends
        // this link to SplashActivity.
        ResolveInfo resolved = host.app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);
        // Clears earlier started intents, so the peek and get below see only what the splash
        // starts.
        shadowOf(host.app).clearNextStartedActivities();
        // Launches with the resolved component set on the same VIEW intent, so the splash reads
        // the link's data and category as sent.
        ActivityController<SplashActivity> splash = host.launch(SplashActivity.class, view.setClassName(host.app, resolved.activityInfo.name));
        assertTrue(host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        // Done once it has opened that screen, so back from there leaves the app.
        assertTrue(splash.get().isFinishing());
        splash.pause().stop(); // covered by the screen it opened
        // Taking the intent also removes it from the queue, so the next open() starts clean.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void bothLinkFormsPassTheNewsItemIdToHomeWhichOpensIt() {
        Intent home = open("https://www.newsapp.example/newsitem_id/9002");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home receives the id as the string "9002".
        assertEquals("9002", home.getStringExtra("news_item_id"));
        host.launch(HomeActivity.class, home);
        // ...and passes it on to NewsItemActivity as the long 9002, read with a default of 0.
        assertEquals(9002L, host.startNextActivity(NewsItemActivity.class).getIntent().getLongExtra("selected_news_item_id", 0));

        home = open("playerline://open/newsitem/9001");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("9001", home.getStringExtra("news_item_id"));

        host.launch(HomeActivity.class, home);
        NewsItemActivity item = host.startNextActivity(NewsItemActivity.class);
        assertEquals(9001L, item.getIntent().getLongExtra("selected_news_item_id", 0));
    }

    @Test
    public void aDraftsLinkOpensThePageInTheDraftToolOnlyWhenItIsOnTheAppsServer() {
        // The page address is on host.server, so the splash opens the draft tool with it as
        // arg_url.
        Intent draft = open("playerline://open/My%20Drafts?webview_url=" + host.server.baseUrl() + "/page/mock-draft");
        assertEquals(DraftToolWebViewActivity.class.getName(), draft.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "/page/mock-draft", draft.getStringExtra("arg_url"));

        // A page on another host is not opened in the draft tool; the splash goes to HomeActivity
        // instead.
        Intent home = open("playerline://open/My%20Drafts?webview_url=https://pages.example/draft");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
