/*
 * Robolectric tests that drive the news item screen the way the home feed opens it. open starts
 * the app and waits until the feed lists both the wanted title and CALDER. It then clicks that
 * row, starts the NewsItemActivity the click asked for, and waits until the shown pager page has
 * content. Assertions read views of the one page whose fragment has its menu visible. Side effects
 * such as votes, predictions and follows are read from host.server's state JSON. setUp pauses the
 * choreographer and tearDown stops the host, so each test starts from a new AppHost.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.db.DataBaseHelper;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.fragment.NewsItemFragment;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A news item opened from the home feed as the feed opens it: read, swipe, vote, predict, follow,
 * share and the rate panel, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsItemActivityTest {

    /**
     * Feed titles in the order the first test pages through them: HALE is page 0, BROOKS page 1
     * and CALDER page 2. CALDER is also the title open waits for.
     */
    private static final String HALE = "Hale sharp in Thursday walkthrough";
    private static final String BROOKS = "Brooks limited with ankle soreness";
    private static final String CALDER = "Calder signs four-year extension";

    /**
     * Millisecond units for the time-zone arithmetic in the noon test and for runFor.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A new host is built for each test and stopped in tearDown.
     */
    private AppHost host;
    /**
     * Set only by open. read() uses it, so read() needs open to have run first in the same test.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        host = new AppHost();
        // A list's smooth scroll re-posts its frame for ever unless frames wait for the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Starts the app, clicks the feed row of that title and starts the news item screen it asks for. */
    private NewsItemActivity open(String title) {
        // The home screen is kept in the field so read() can later look at the same feed.
        home = host.startApp();
        ListView list = home.findViewById(R.id.player_news_list);
        // The whole feed (its first page does not fill the screen, so the next one follows).
        assertTrue(host.runUntil(() -> row(list, title) >= 0 && row(list, CALDER) >= 0));
        // The position is looked up again after the wait, because the adapter may have changed
        // while it was polled.
        int position = row(list, title);
        // A null view is passed, but the adapter's own item id is used, so the click listener gets
        // the same id a real tap gives.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Turns the activity start the click requested into a running NewsItemActivity.
        NewsItemActivity item = host.startNextActivity(NewsItemActivity.class);
        // Waits for the first page's content so callers can read its views at once.
        assertTrue(host.runUntil(() -> loaded(item)));
        return item;
    }

    /**
     * Returns the adapter position of the first news row with that title, or -1 when there is no
     * adapter or no match. Rows that carry a prediction are skipped, so a prediction row sharing
     * the title is never picked.
     */
    private static int row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        // The null check sits in the loop condition, so this can be polled before the list has an
        // adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NewsListItem && ((NewsListItem) item).getNewsItemPrediction() == null
                    && title.equals(((NewsListItem) item).title)) {
                return i;
            }
        }
        return -1;
    }

    /** The page the pager shows. */
    private static NewsItemFragment page(NewsItemActivity activity) {
        // Only a page that has its menu visible and a created view qualifies. Null is returned
        // while no page qualifies.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsItemFragment && f.isMenuVisible() && f.getView() != null) {
                return (NewsItemFragment) f;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException while no page is shown, so call it only after loaded() has held.
     */
    private static View shown(NewsItemActivity activity) {
        return page(activity).getView();
    }

    /** The page shown has its item from the server (or its web page). */
    private static boolean loaded(NewsItemActivity activity) {
        // A page is loaded when either its web container is visible (items with a details page) or
        // its details text is non-empty. A missing page counts as not loaded.
        NewsItemFragment page = page(activity);
        return page != null && (page.getView().findViewById(R.id.ll_web_news_container).getVisibility() == View.VISIBLE
                || text(page.getView(), R.id.text_player_details).length() > 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A fresh JSON snapshot on each call. The helpers below dig votes, predictions and follows out
     * of it.
     */
    private JsonObject state() {
        return host.server.state();
    }

    @Test
    public void readsSwipesToTheNextItemsAndVotes() {
        // Logging in as user 501 makes the votes land under key "501", which vote() reads.
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        NewsItemActivity item = open(HALE);
        assertEquals(HALE, text(shown(item), R.id.text_player_title));
        assertEquals("Marcus Hale", text(shown(item), R.id.text_player_name));
        assertTrue(text(shown(item), R.id.text_player_details).startsWith("Marcus Hale completed nearly every pass"));

        ViewPager pager = item.findViewById(R.id.news_item_pager);
        // The wait below also checks the title, so the previous loaded page cannot satisfy it.
        pager.setCurrentItem(1);
        assertTrue(host.runUntil(() -> loaded(item) && text(shown(item), R.id.text_player_title).equals(BROOKS)));
        pager.setCurrentItem(2);
        // Calder's item has a details page: shown in the page's web view.
        assertTrue(host.runUntil(() -> loaded(item) && (host.server.baseUrl() + "/page/news-9003")
                .equals(shadowOf((WebView) shown(item).findViewById(R.id.wv_news_item)).getLastLoadedUrl())));
        // The last page asks for the feed's page after the ones the feed has shown: none is left.
        runFor(2000);
        // After the extra run time the pager still has three pages, one per feed item, with none
        // appended.
        assertEquals(3, pager.getAdapter().getCount());

        // Clicks go to the page currently shown, here item 9003.
        shown(item).findViewById(R.id.rb_thumbs_up).performClick();
        // A thumbs up is stored as 1 for user 501 on item 9003.
        assertTrue(host.runUntil(() -> vote("9003") == 1));
        assertTrue(host.runUntil(() -> item.getString(R.string.vote_more_content).equals(ShadowToast.getTextOfLatestToast())));
        // Thumbs down replaces that stored value with -1 for the same user and item.
        shown(item).findViewById(R.id.rb_thumbs_down).performClick();
        assertTrue(host.runUntil(() -> vote("9003") == -1));
    }

    @Test
    public void openingTheSecondRowMarksThatItemReadNotTheFirst() {
        // Nothing read yet, as on a fresh install: the app's database outlives a test's Application.
        DataBaseHelper.getInstance(host.app).getWritableDatabase().delete("read_news_items", null, null);
        // The row for BROOKS is clicked. The two checks below show the read marker follows the
        // clicked row, not the first one.
        open(BROOKS);
        assertTrue(read(BROOKS));
        assertFalse(read(HALE));
    }

    /** Whether the feed row of that title counts as read, as the feed shows it. */
    private boolean read(String title) {
        ListView list = home.findViewById(R.id.player_news_list);
        // Asks the feed's own NewsListItem whether it is read, using the app context.
        return ((NewsListItem) list.getAdapter().getItem(row(list, title))).isNewsItemRead(host.app);
    }

    @Test
    public void anItemPostedAtNoonShowsItsTimeAsPm() {
        // Hale's item went out 40 minutes ago (the seed): its time of day in UTC.
        long posted = Math.floorMod(System.currentTimeMillis() - 40 * MINUTE, DAY);
        // The device is in a zone (to the half hour) where that was about 12:30.
        long offset = Math.floorMod(12 * HOUR + 30 * MINUTE - posted + 12 * HOUR, DAY) - 12 * HOUR;
        // The JVM default zone is saved so finally can restore it for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // The offset is rounded to whole half hours. Example: posted 11:50 UTC gives
        // floorMod(12:30 − 11:50 + 12h, 24h) − 12h = 40 min, which rounds to 30 min, so the item
        // shows 12:20. Rounding keeps the local time within 12:15–12:45.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.round(offset / (30.0 * MINUTE)) * 30 * MINUTE), "Noon"));
        try {
            NewsItemActivity item = open(HALE);
            String time = text(shown(item), R.id.tv_item_detail_time);
            // The shown text is the failure message, so a mismatch reports what was printed.
            assertTrue(time, time.matches(".* 12:\\d\\d PM"));
        } finally {
            // Restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Runs the looper and the services for that long. */
    private void runFor(long millis) {
        // A wall-clock deadline. runUntil keeps pumping the looper and services until it passes.
        // Its boolean result is ignored because the condition is only the time.
        long end = System.currentTimeMillis() + millis;
        host.runUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Returns user 501's vote on that item: 1 for up, -1 for down, and 0 when the item has no
     * votes entry. If the item has votes but none from 501, the get returns null and this throws.
     */
    private int vote(String newsId) {
        JsonObject votes = state().getAsJsonObject("votes");
        return votes.has(newsId) ? votes.getAsJsonObject(newsId).get("501").getAsInt() : 0;
    }

    @Test
    public void predictsHigherThanTheOpenLine() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        NewsItemActivity item = open(HALE);
        View view = shown(item);
        // The prediction bar starts at 270.5, and that same value is what the server must record.
        assertEquals("270.5", text(view, R.id.predict_value_tv));
        // The direction is chosen first, then submitted.
        view.findViewById(R.id.prediction_bar_predict_higher_ll).performClick();
        view.findViewById(R.id.submit_prediction_tv).performClick();
        // Waits until the record exists before reading its fields.
        assertTrue(host.runUntil(() -> prediction("501", "L3") != null));
        assertEquals("up", prediction("501", "L3").get("dir").getAsString());
        assertEquals("270.5", prediction("501", "L3").get("value").getAsString());
        assertTrue(host.runUntil(() -> text(view, R.id.prediction_status_tv).equals(item.getString(R.string.prediction_submitted_text))));
    }

    /**
     * Returns the first prediction matching both user and line, in stored order, or null.
     */
    private JsonObject prediction(String user, String line) {
        for (JsonElement e : state().getAsJsonArray("predictions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("user").getAsString().equals(user) && p.get("line").getAsString().equals(line)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void followsThePlayer() {
        // User 502 starts with the follow icon, so the click below must switch it.
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        NewsItemActivity item = open(HALE);
        ImageButton follow = shown(item).findViewById(R.id.iv_follow);
        // getCreatedFromResId tells which drawable resource the button currently holds.
        assertEquals(R.drawable.follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        assertTrue(host.runUntil(() -> follows("502", "1001")));
        assertTrue(host.runUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.following));
    }

    /**
     * Linear scan for a user and player pair. The notifications flag is not looked at.
     */
    private boolean follows(String user, String player) {
        for (JsonElement e : state().getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("user").getAsString().equals(user) && f.get("player").getAsString().equals(player)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shareMenuStartsTheSmsEmailTweetAndFacebookIntentsAndCopiesTheLink() {
        // A normal permission, granted on install.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.INTERNET);
        // BROOKS is item news-9002, whose page URL each link-carrying share target is checked for.
        NewsItemActivity item = open(BROOKS);
        // Drops the starts made while opening, so each getNextStartedActivity below returns the
        // one from that menu click.
        shadowOf(item).clearNextStartedActivities();

        shadowOf(item).clickMenuItem(R.id.action_sms);
        Intent sms = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS body is the title, one space, then the page URL.
        assertEquals(BROOKS + " " + host.server.baseUrl() + "/page/news-9002", sms.getStringExtra("sms_body"));

        shadowOf(item).clickMenuItem(R.id.action_email);
        // E-mail goes through a chooser, and the send intent itself is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("News on Tyrell Brooks via Playerline", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(BROOKS));

        shadowOf(item).clickMenuItem(R.id.action_twitter);
        Intent tweet = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The query is stripped to compare the base URL. text and url are then read as separate
        // parameters, so their order in the query does not matter.
        assertEquals("https://twitter.com/intent/tweet", tweet.getData().buildUpon().clearQuery().build().toString());
        assertEquals(BROOKS, tweet.getData().getQueryParameter("text"));
        assertEquals(host.server.baseUrl() + "/page/news-9002", tweet.getData().getQueryParameter("url"));

        shadowOf(item).clickMenuItem(R.id.action_copy_link);
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the bare page URL as the first clip item.
        assertEquals(host.server.baseUrl() + "/page/news-9002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(item).clickMenuItem(R.id.action_facebook);
        // The last target is checked only by the class name of the activity it starts.
        assertEquals("com.facebook.FacebookActivity", shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePanelInPreviewModeLeadsToTheStore() {
        // The preview flag is stored before open, so it is already set when the screen starts.
        SharedPreference.putBooleanData(host.app, SharedPreference.IS_RATE_PANEL_IN_PREVIEW_MODE, true);
        NewsItemActivity item = open(HALE);
        View panel = item.findViewById(R.id.rate_panel_bottom_sheet);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(panel);
        // The sheet is polled until it reaches the expanded state.
        assertTrue(host.runUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        assertEquals("Enjoying the app?", text(panel, R.id.tv_rate_title));

        // The first yes switches the panel to the rating question and keeps the sheet expanded.
        panel.findViewById(R.id.btn_yes).performClick();
        assertTrue(host.runUntil(() -> text(panel, R.id.tv_rate_title).equals("Would you rate us?")
                && sheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        // Cleared so the next started activity is the one from the second yes.
        shadowOf(item).clearNextStartedActivities();
        panel.findViewById(R.id.btn_yes).performClick();
        Intent store = shadowOf(item).getNextStartedActivity();
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + item.getPackageName(), store.getDataString());
    }
}
