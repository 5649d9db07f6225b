/*
 * Checks the lines board the drawer opens. After the first load it reads the selected week and the
 * rows, then changes the position spinner, then the week spinner, waiting each time for the exact
 * expected rows. Rows come from the list's adapter as "player line predicted" strings.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.model.Lines;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lines board from the drawer: a week's lines per position, switched by the two spinners. */
@RunWith(RobolectricTestRunner.class)
public class LinesActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The list's rows as "player line predicted". */
    private static List<String> rows(LinesActivity lines) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = ((ListView) lines.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast assumes every adapter item is a Lines; the row's player and line are read
            // as fields.
            Lines row = (Lines) adapter.getItem(i);
            out.add(row.player.name + " " + row.line.name + " " + row.line.predicted);
        }
        return out;
    }

    @Test
    public void drawerOpensTheWeeksLinesAndTheSpinnersSwitchPositionAndWeek() {
        HomeActivity home = host.startApp();
        home.linesLink.performClick();
        LinesActivity lines = host.startNextActivity(LinesActivity.class);
        // Waits for the first load before reading the spinners; an empty adapter means the lines
        // have not arrived yet.
        assertTrue(host.runUntil(() -> !rows(lines).isEmpty()));
        Spinner weeks = lines.findViewById(R.id.sp_game_ranges);
        Spinner positions = lines.findViewById(R.id.lines);
        // Week 2 is selected when the board opens, and position 0 shows one passing line.
        assertEquals("Week 2", ((TextView) weeks.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("Marcus Hale Passing Yards 270.5"), rows(lines));

        // A new position makes the board reload, so the test polls for the one receiving line.
        positions.setSelection(1);
        assertTrue(host.runUntil(() -> rows(lines).equals(Arrays.asList("Owen Calder Receiving Yards 70.5"))));

        // The position stays at 1 while the week changes, so week 0 shows the same player and line
        // with a different value: 74.5 instead of 70.5.
        weeks.setSelection(0);
        assertTrue(host.runUntil(() -> rows(lines).equals(Arrays.asList("Owen Calder Receiving Yards 74.5"))));
    }
}
