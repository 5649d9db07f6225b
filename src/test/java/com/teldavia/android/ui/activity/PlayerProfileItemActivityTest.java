/*
 * Robolectric tests for the player profile screen, launched directly with the extras the players
 * list sends. open waits until the loading text is gone and the comments list has more than five
 * rows. Text checks then measure and lay out the list at 480 by 8000 and collect every visible
 * non-empty TextView in it. Follow state is checked on screen, through the menu title, the
 * notifications bar and the result intent extras. It is also checked in host.server's follows
 * array, flattened to "user/player/notifications" strings.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonElement;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A player's profile as the players list opens it: its data, news and comments, follow and notifications. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileItemActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the profile with the extras that PlayersScreenPresenter.onItemClick sends. */
    private PlayerProfileItemActivity open(String id, String name) {
        // Launched with an explicit intent, without going through the players list.
        Intent intent = new Intent(host.app, PlayerProfileItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 3);
        // Player id and name use the same keys the players screen test reads from the intent a tap
        // starts.
        intent.putExtra("SELECTED_PLAYER_ITEM", id);
        intent.putExtra("SELECTED_PLAYER_NAME", name);
        intent.putExtra("arg_referer", "players list");
        // get() returns the running activity held by the controller.
        PlayerProfileItemActivity profile = host.launch(PlayerProfileItemActivity.class, intent).get();
        // Each poll of shows lays out and walks the whole list again.
        assertTrue(host.runUntil(() -> !shows(profile, "Loading news") && list(profile).getAdapter() != null
                && list(profile).getAdapter().getCount() > 5));
        return profile;
    }

    private static ListView list(PlayerProfileItemActivity profile) {
        return profile.findViewById(R.id.lv_player_comments);
    }

    /** Visible texts of the list's rows (headers included), laid out as the screen draws them. */
    private static List<String> texts(PlayerProfileItemActivity profile) {
        ListView list = list(profile);
        // An exact 480×8000 spec lets the list create and lay out child rows for its items.
        // Without a layout pass a ListView has no child rows to walk.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> out = new ArrayList<>();
        texts(list, out);
        return out;
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE prunes its whole subtree, and
     * empty texts are skipped.
     */
    private static void texts(View view, List<String> out) {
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

    private static boolean shows(PlayerProfileItemActivity profile, String text) {
        // Matches substrings, unlike the exact list entries compared in the tests.
        return texts(profile).stream().anyMatch(t -> t.contains(text));
    }

    @Test
    public void showsTheProfileItsNewsAndItsComments() {
        PlayerProfileItemActivity profile = open("1001", "Marcus Hale");
        List<String> texts = texts(profile);
        // Exact entries: a row whose text has extra words would not match.
        assertTrue(texts.toString(), texts.contains("QB - 12") && texts.contains("Denver"));
        assertTrue(texts.toString(), texts.contains("Hale sharp in Thursday walkthrough"));

        // Switching to news with comments is followed by a wait, because the comment text shows up
        // later.
        profile.findViewById(R.id.rbtn_news_with_comments).performClick();
        assertTrue(texts(profile).toString(), host.runUntil(() -> shows(profile, "Taking the over this week.")));
    }

    /** The server stand-in's follows as "user/player/notifications". */
    private List<String> follows() {
        List<String> out = new ArrayList<>();
        for (JsonElement f : host.server.state().getAsJsonArray("follows")) {
            out.add(f.getAsJsonObject().get("user").getAsString() + "/" + f.getAsJsonObject().get("player").getAsString()
                    + "/" + f.getAsJsonObject().get("notifications").getAsBoolean());
        }
        return out;
    }

    /**
     * String.valueOf turns a null title into "null" rather than throwing.
     */
    private static String followTitle(PlayerProfileItemActivity profile) {
        return String.valueOf(shadowOf(profile).getOptionsMenu().findItem(R.id.action_follow).getTitle());
    }

    @Test
    public void followTurnOnNotificationsAndUnfollow() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        host.startApp(); // loads the config that tells the app Dana is Pro
        PlayerProfileItemActivity profile = open("1002", "Tyrell Brooks");
        // User 501 starts out not following player 1002.
        assertEquals("Follow", followTitle(profile));

        shadowOf(profile).clickMenuItem(R.id.action_follow);
        SwitchCompat notifications = profile.findViewById(R.id.switch_followed_notifications);
        View bar = profile.findViewById(R.id.ll_followed_notifications);
        assertTrue(host.runUntil(() -> bar.getVisibility() == View.VISIBLE && "Unfollow".equals(followTitle(profile))));
        // A new follow is stored with notifications off.
        assertTrue(follows().contains("501/1002/false"));
        assertEquals(false, notifications.isChecked());

        notifications.performClick();
        assertTrue(host.runUntil(() -> follows().contains("501/1002/true")));
        // The default is false, so this holds only once the result intent carries true.
        assertTrue(host.runUntil(() -> shadowOf(profile).getResultIntent().getBooleanExtra("arg_notifications_state", false)));

        shadowOf(profile).clickMenuItem(R.id.action_follow);
        // After unfollowing, only the existing 1001 follow remains. Comparing the whole list also
        // shows nothing else was added.
        assertTrue(host.runUntil(() -> follows().equals(Arrays.asList("501/1001/true")) && bar.getVisibility() == View.GONE));
        assertEquals("Follow", followTitle(profile));
        // The default is true, so this passes only if the extra is present and false.
        assertEquals(false, shadowOf(profile).getResultIntent().getBooleanExtra("arg_follow_status", true));
    }

    @Test
    public void followWhenLoggedOutAsksToLogIn() {
        PlayerProfileItemActivity profile = open("1002", "Tyrell Brooks");
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        assertTrue(host.runUntil(() -> profile.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginOptionsDialog)));
        // The follows list still equals the one left in the other test, so the logged-out click
        // recorded nothing.
        assertEquals(Arrays.asList("501/1001/true"), follows());
    }
}
