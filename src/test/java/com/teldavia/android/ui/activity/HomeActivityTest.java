/*
 * Runs the whole app from launch against the test server and checks the home screen's news feed.
 * Helpers read the feed from the list adapter as titles, skipping rows without a title and
 * prediction rows. Other helpers open the filter screen and deliver its result back to home, click
 * radio buttons found by their text, and tell whether a dialog of a given type is showing. Tests
 * cover the first load, paging, pull to refresh, position, followed-only and source filters, the
 * sport switch, a logged-out user's followed-only filter and an offline refresh with retry. Each
 * test gets its own AppHost, which tearDown stops.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.dialog.FirstLaunchDialog;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.FilterData;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app started as the launcher starts it, against the server stand-in: splash, then the home
 * screen's news feed, its paging, refresh, filter and sport switch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Titles of the three NFL news items; HALE and BROOKS come on the first page and CALDER only
     * once the next page is loaded.
     */
    private static final String HALE = "Hale sharp in Thursday walkthrough";
    private static final String BROOKS = "Brooks limited with ankle soreness";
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
     * Returns only once at least one titled news row is in the adapter, so callers can read the
     * feed without waiting again.
     */
    private HomeActivity start() {
        HomeActivity home = host.startApp();
        assertTrue(host.runUntil(() -> !feed(home).isEmpty()));
        return home;
    }

    /** Started, with the whole NFL feed paged in (its first page does not fill the screen). */
    private HomeActivity startWithWholeFeed() {
        HomeActivity home = start();
        // The first page does not fill the screen, so the app asks for the next page by itself;
        // waiting for CALDER means all pages have arrived.
        assertTrue(host.runUntil(() -> feed(home).contains(CALDER)));
        return home;
    }

    /** Titles of the news rows the feed's list holds now. */
    private static List<String> feed(Activity home) {
        List<String> titles = new ArrayList<>();
        ListView list = home.findViewById(R.id.player_news_list);
        // Falls back to the followed news list when the player news list is absent. If neither
        // exists, the helper returns an empty list instead of throwing, so runUntil can keep
        // polling while the screen changes.
        if (list == null) {
            list = home.findViewById(R.id.favorite_news_list);
        }
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // ad slots have no title
            if (item instanceof NewsListItem && ((NewsListItem) item).getNewsItemPrediction() == null
                    && ((NewsListItem) item).title != null) {
                titles.add(((NewsListItem) item).title);
            }
        }
        return titles;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE prunes its whole subtree, even children that are VISIBLE
        // themselves; a parent's text is added before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Also the README's start command: prints the home screen's texts and saves it as a PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashReachesHomeWithTheFeed() throws IOException {
        HomeActivity home = start();
        // Only the first two titles are compared, in order; the rest of the feed may still be
        // paging in.
        assertEquals(Arrays.asList(HALE, BROOKS), feed(home).subList(0, 2));

        View screen = home.getWindow().getDecorView();
        List<String> out = new ArrayList<>();
        texts(screen, out);
        // The collected texts are the failure message, so a failed run shows what was actually on
        // screen.
        assertTrue(out.toString(), out.contains("NFL News"));
        System.out.println("Home screen texts: " + out);
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory does not exist.
        File png = new File("target/home.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen picture: " + png.getAbsolutePath());
    }

    @Test
    public void nextPageLoadsOnScroll() {
        HomeActivity home = start();
        ListView list = home.findViewById(R.id.player_news_list);
        // Selecting the last row scrolls the list to its end, which is what asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        assertTrue(feed(home).toString(), host.runUntil(() -> feed(home).contains(CALDER)));
        // The exact list also proves paging appended CALDER once, without repeating the first
        // page's items.
        assertEquals(Arrays.asList(HALE, BROOKS, CALDER), feed(home));
    }

    @Test
    public void pullToRefreshReloadsFromTheServer() {
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        HomeActivity home = startWithWholeFeed();
        // Sam does not follow Brooks at the start, so the later true value can only come from the
        // reload.
        assertTrue(!followed(home, BROOKS));
        // Sam follows Brooks elsewhere in the app; only a reload from the server shows it here.
        PlayerlineService.addFollowedPlayer(host.app, "1002", null);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_to_refresh_layout);
        // Sets the refreshing state as a swipe would, then calls the fragment at home_container
        // directly as its listener; that fragment must implement OnRefreshListener or the cast
        // throws.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_container)).onRefresh();
        // Requires both the new follow flag and CALDER, so the refreshed feed has been fully paged
        // in again.
        assertTrue(host.runUntil(() -> followed(home, BROOKS) && feed(home).contains(CALDER)));
    }

    /**
     * Returns the favorite flag of the first row with that title; a missing row reads as not
     * followed.
     */
    private static boolean followed(Activity home, String title) {
        ListView list = home.findViewById(R.id.player_news_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsListItem && title.equals(((NewsListItem) item).title)) {
                return ((NewsListItem) item).isFavorite();
            }
        }
        return false;
    }

    /** Opens the filter from the home menu, lets the action pick, saves and hands the result back. */
    private void filter(HomeActivity home, java.util.function.Consumer<NewsFilterActivity> action) {
        // Under Robolectric the menu click only records the intent;
        // getNextStartedActivityForResult removes it from the queue, so filter() can run again in
        // the same test.
        shadowOf(home).clickMenuItem(R.id.action_filter);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Starting the filter with the recorded intent gives it the same extras the home screen
        // sent.
        NewsFilterActivity filter = host.launch(NewsFilterActivity.class, request.intent).get();
        action.accept(filter);
        filter.findViewById(R.id.tv_save).performClick();
        // Save must finish the filter; its result code and intent are then delivered to home along
        // with the original request intent, as the system would on return.
        assertTrue(filter.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Clicks the first RadioButton among views whose text contains the given text, ignoring case,
     * as FIND_VIEWS_WITH_TEXT matches; other matching views such as labels are skipped, and no
     * radio button at all throws AssertionError.
     */
    private static void check(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof RadioButton) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void filterNarrowsTheFeedToAPositionOrToFollowedPlayers() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        SharedPreference.putData(host.app, "SPORT_ITEM", "NFL");
        HomeActivity home = startWithWholeFeed();

        filter(home, f -> check(f, "Running Backs"));
        // The Running Backs filter leaves only BROOKS.
        assertTrue(host.runUntil(() -> feed(home).equals(Arrays.asList(BROOKS))));

        filter(home, f -> {
            // Position goes back to All Positions and only followed players are kept; for user 501
            // that leaves HALE alone.
            check(f, "All Positions");
            check(f, f.getString(R.string.followed_players));
        });
        assertTrue(feed(home).toString(), host.runUntil(() -> feed(home).equals(Arrays.asList(HALE))));
    }

    /** The check box of the filter's row for that news source. */
    private CheckBox source(Activity filter, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Below the positions: the user scrolls down to the sources.
        ListView list = filter.findViewById(R.id.lv_news_sources);
        // A ListView builds views only for rows on screen, so scrolling to the end makes the
        // source rows exist before they are searched.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.runUntil(() -> {
            filter.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
        // The check box is looked up inside the row that holds the matching text, by going up to
        // that text's parent.
        return ((View) found.get(0).getParent()).findViewById(R.id.cb_news_source);
    }

    @Test
    public void aFreeUsersDeselectedFreeSourceStaysDeselected() {
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        // Saved earlier (while Pro): the free source Team Wire left out.
        FilterData withoutWire = new FilterData();
        withoutWire.setExcludedSources(new ArrayList<>(Arrays.asList("wire")));
        SharedPreference.saveNewsFilterData(host.app, withoutWire);
        HomeActivity home = host.startApp();
        // The Team Wire box opens unchecked, and after saving the stored filter still excludes
        // "wire".
        filter(home, f -> assertFalse(source(f, "Team Wire").isChecked()));
        assertTrue(SharedPreference.getNewsFilterData(host.app).getExcludedSources().contains("wire"));
    }

    @Test
    public void aFirstStartChoosesNflWelcomesAndTheFilterOffersItsPositions() {
        HomeActivity home = start();
        // The test saved no sport, so NFL here was stored by the app on its first start.
        assertEquals("NFL", SharedPreference.getData(host.app, "SPORT_ITEM"));
        assertTrue(shows(home, FirstLaunchDialog.class));
        shadowOf(home).clickMenuItem(R.id.action_filter);
        NewsFilterActivity filter = host.launch(NewsFilterActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).get();
        // check throws if no radio button matches, so reaching the end proves the filter offers
        // Running Backs.
        check(filter, "Running Backs");
    }

    @Test
    public void switchingSportReloadsTheFeedWithoutTheSavedPosition() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        HomeActivity home = startWithWholeFeed();
        filter(home, f -> check(f, "Running Backs"));
        // The Running Backs filter is in force before the switch, so the later NBA feed shows
        // whether it was carried over.
        assertTrue(feed(home).toString(), host.runUntil(() -> feed(home).equals(Arrays.asList(BROOKS))));
        home.findViewById(R.id.tv_nav_sport_switch).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The switch screen must be started for the home screen's switch request code, the same
        // code receiveResult then hands back with the result.
        assertEquals(HomeActivity.REQUEST_SWITCH_SPORT, request.requestCode);
        SwitchSportActivity sports = host.launch(SwitchSportActivity.class, request.intent).get();
        sports.findViewById(R.id.cb_nba_sport).performClick();
        // Only the result code is delivered; the result intent is null.
        shadowOf(home).receiveResult(request.intent, shadowOf(sports).getResultCode(), null);

        // The NBA feed holds exactly its one item, so the position saved for NFL is not applied
        // after the switch, and the title follows the new sport.
        assertTrue(feed(home).toString(), host.runUntil(() -> feed(home).equals(Arrays.asList("Voss posts double-double in win"))));
        assertEquals("NBA News", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    private static boolean shows(HomeActivity home, Class<?> dialogType) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The cast assumes any matching type is a DialogFragment; a fragment whose getDialog
            // returns null would throw here.
            if (dialogType.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followedOnlyFilterOfALoggedOutUserAsksToLogInAndShowsAllNews() {
        // No logInAs call, so the user is logged out while the saved filter asks for followed
        // players only.
        FilterData followedOnly = new FilterData();
        followedOnly.setOnlyFollowPlayers(true);
        SharedPreference.saveNewsFilterData(host.app, followedOnly);
        HomeActivity home = startWithWholeFeed();
        assertTrue(shows(home, LoginOptionsDialog.class));
        // All three titles remain, so the followed-only filter was not applied for a logged-out
        // user.
        assertEquals(Arrays.asList(HALE, BROOKS, CALDER), feed(home));
    }

    @Test
    public void offlineRefreshShowsTheNetworkErrorAndRetryReloads() {
        HomeActivity home = startWithWholeFeed();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network and its info are saved before clearing, so the same network can be
        // added back for the retry.
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        shadowOf(connectivity).clearAllNetworks();
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_container)).onRefresh();
        assertTrue(host.runUntil(() -> shows(home, NetworkErrorDialog.class)));
        // After the failed refresh the feed list holds no titled rows.
        assertTrue(feed(home).isEmpty());

        shadowOf(connectivity).addNetwork(network, info);
        // Clicks retry on each NetworkErrorDialog that is attached; the network is back first, so
        // the reload can succeed.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NetworkErrorDialog) {
                ((DialogFragment) fragment).getDialog().findViewById(R.id.btn_retry).performClick();
            }
        }
        assertTrue(host.runUntil(() -> feed(home).contains(CALDER)));
    }
}
