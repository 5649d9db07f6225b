/*
 * Robolectric tests for the players screen, opened from the home drawer's players link. names
 * reads the Player items in the list adapter that are not recent, in adapter order, so ordering
 * and filtering are checked on the data instead of drawn rows. One test checks the full list, the
 * search filter and the profile intent a tap starts. The other stores a different sport first and
 * checks the empty state.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The players screen opened from the drawer: the sport's list, narrowed by the search field. */
@RunWith(RobolectricTestRunner.class)
public class PlayersScreenActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Names of the rows the list shows now under all players (recent players left out). */
    private static List<String> names(PlayersScreenActivity screen) {
        // With no adapter the list stays empty, so polling can start before the screen has loaded.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.players_screen_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Player && !((Player) adapter.getItem(i)).isRecent()) {
                names.add(((Player) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void drawerOpensTheListAndSearchNarrowsIt() {
        HomeActivity home = host.startApp();
        home.playersLink.performClick();
        PlayersScreenActivity screen = host.startNextActivity(PlayersScreenActivity.class);
        // Waits for exactly three non-recent rows. The order checked next is by last name.
        assertTrue(host.runUntil(() -> names(screen).size() == 3));
        assertEquals(Arrays.asList("Tyrell Brooks", "Owen Calder", "Marcus Hale"), names(screen));

        EditText search = screen.findViewById(R.id.et_search_query);
        // "zz" matches no name, and the status text is checked with no wait.
        search.setText("zz");
        assertEquals(screen.getString(R.string.no_search_results), ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        // "ha" leaves only one player.
        search.setText("ha");
        assertEquals(Arrays.asList("Marcus Hale"), names(screen));

        // A tap opens the player's profile.
        ListView list = screen.findViewById(R.id.players_screen_list);
        // The click at position 0 after filtering must start the profile for player 1001 with its
        // name.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PlayerProfileItemActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1001", profile.getStringExtra("SELECTED_PLAYER_ITEM"));
        assertEquals("Marcus Hale", profile.getStringExtra("SELECTED_PLAYER_NAME"));
    }

    @Test
    public void aSportWithoutPlayersShowsTheEmptyTextInsteadOfTheSpinner() {
        // The sport is stored before startApp, so the app starts with it. The players screen then
        // finds no players for it.
        SharedPreference.putData(host.app, "SPORT_ITEM", "MLB");
        HomeActivity home = host.startApp();
        home.playersLink.performClick();
        PlayersScreenActivity screen = host.startNextActivity(PlayersScreenActivity.class);
        TextView status = screen.findViewById(R.id.tv_status);
        // The status text is the failure message, so a timeout reports what was shown.
        assertTrue(status.getText().toString(), host.runUntil(() -> status.getText().toString().equals(screen.getString(R.string.no_search_results))));
        // The progress spinner must be gone once the empty text shows.
        assertEquals(View.GONE, screen.findViewById(R.id.pb_players_search).getVisibility());
    }
}
