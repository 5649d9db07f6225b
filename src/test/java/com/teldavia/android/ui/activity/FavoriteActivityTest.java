/*
 * Checks the followed players screen reached from two drawer routes: the following link directly,
 * and the notifications screen's button. Both tests log in user 501 before the app starts, wait
 * for the list's first row to show Marcus Hale, then act on that row. Results are checked twice:
 * on screen, and in the server's recorded follows, which follows() turns into
 * "user/player/notifications" strings.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The followed players screen, from the drawer's following and notifications links. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Logging in here, before any test calls startApp, means the app starts with user 501's
        // session and the server returns that user's follows.
        host.logInAs("501", "tok-dana-501", "dana@example.com");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The server stand-in's follows as "user/player/notifications". */
    private List<String> follows() {
        List<String> out = new ArrayList<>();
        // Reads the server's own record rather than the screen, so an unfollow or a switch change
        // counts only once the request has reached the server; an empty follows array gives an
        // empty list.
        for (JsonElement f : host.server.state().getAsJsonArray("follows")) {
            out.add(f.getAsJsonObject().get("user").getAsString() + "/" + f.getAsJsonObject().get("player").getAsString()
                    + "/" + f.getAsJsonObject().get("notifications").getAsBoolean());
        }
        return out;
    }

    /** The first row of the list, once it shows that player. */
    private View row(FavoriteActivity following, String name) {
        ListView list = following.findViewById(R.id.favorite_player_list);
        // Waits until the list is on screen, has at least one row, and that first row's text1
        // shows the name; this skips the moments before loading or with an empty list. Only child
        // 0 is checked, which is the first row currently laid out.
        assertTrue(host.runUntil(() -> list.isShown() && list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString())));
        return list.getChildAt(0);
    }

    @Test
    public void followingLinkListsFollowedPlayersAndUnfollowsTheChecked() {
        HomeActivity home = host.startApp();
        home.followingLink.performClick();
        FavoriteActivity following = host.startNextActivity(FavoriteActivity.class);
        View hale = row(following, "Marcus Hale");

        // Edit mode, then a tap on the row's player image, then discard is the path this test
        // takes to unfollow Hale.
        shadowOf(following).clickMenuItem(R.id.action_edit);
        hale.findViewById(R.id.player_image).performClick();
        shadowOf(following).clickMenuItem(R.id.action_discard);
        // The empty-state container appearing shows the list reloaded with nothing in it; the
        // server's follows must then be empty too.
        assertTrue(host.runUntil(() -> following.findViewById(R.id.ll_empty_container).isShown()));
        assertEquals(new ArrayList<String>(), follows());
    }

    @Test
    public void notificationsLinkLeadsToTheSwitchesThatTurnAPlayersNotificationsOff() {
        HomeActivity home = host.startApp();
        ((View) home.headerView.findViewById(R.id.tv_notifications)).performClick();
        NotificationsActivity notifications = host.startNextActivity(NotificationsActivity.class);
        notifications.findViewById(R.id.btn_show_followed_players).performClick();
        FavoriteActivity following = host.startNextActivity(FavoriteActivity.class);
        View hale = row(following, "Marcus Hale");
        View toggle = hale.findViewById(R.id.switch_notifications);
        // The switch starts checked, so the single click below turns Hale's notifications off.
        assertTrue(((Checkable) toggle).isChecked());

        toggle.performClick();
        // The server must end with one follow, user 501 and player 1001, whose notifications flag
        // is false.
        assertTrue(host.runUntil(() -> follows().equals(Arrays.asList("501/1001/false"))));
        // isShown is checked as well, so the switch must still be attached and visible after any
        // reload, not just unchecked.
        assertTrue(host.runUntil(() -> toggle.isShown() && !((Checkable) toggle).isChecked()));
    }
}
