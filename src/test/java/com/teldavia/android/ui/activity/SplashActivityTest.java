package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.teldavia.android.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links to a news item: the splash screen hands its id to the home screen. */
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

    /** The intent the splash screen starts for the link. */
    private Intent open(String link) {
        host.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link), host.app, SplashActivity.class));
        assertTrue(host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void bothLinkFormsPassTheNewsItemIdToHomeWhichOpensIt() {
        Intent home = open("https://www.newsapp.example/newsitem_id/9002");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("9002", home.getStringExtra("news_item_id"));

        home = open("playerline://open/newsitem/9001");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("9001", home.getStringExtra("news_item_id"));

        host.launch(HomeActivity.class, home);
        NewsItemActivity item = host.startNextActivity(NewsItemActivity.class);
        assertEquals(9001L, item.getIntent().getLongExtra("selected_news_item_id", 0));
    }
}
