/*
 * Checks the experts board the drawer opens. After the first load it reads the selected week and
 * the rows, then changes the position spinner and later the week spinner, waiting each time for
 * the list to hold exactly the expected rows. Rows are read from the list's adapter and not from
 * drawn views, and each is turned into a short "name accuracy" string.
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
import com.teldavia.android.model.Expert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The experts board from the drawer: a week's best predictors per position. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The list's rows as "member accuracy". */
    private static List<String> rows(ExpertsActivity experts) {
        // The adapter holds every loaded item, so rows scrolled off screen still count; an empty
        // adapter yields an empty list, which the first wait treats as "not loaded yet".
        List<String> out = new ArrayList<>();
        ListAdapter adapter = ((ListView) experts.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast assumes every adapter item is an Expert; any other item type would throw
            // ClassCastException.
            Expert row = (Expert) adapter.getItem(i);
            out.add(row.username + " " + row.accuracy);
        }
        return out;
    }

    @Test
    public void drawerOpensTheWeeksExpertsAndTheSpinnersSwitchPositionAndWeek() {
        HomeActivity home = host.startApp();
        home.expertsLink.performClick();
        ExpertsActivity experts = host.startNextActivity(ExpertsActivity.class);
        // Waits for the first load before reading the spinners, so the selection and rows checked
        // next come from the server's answer.
        assertTrue(host.runUntil(() -> !rows(experts).isEmpty()));
        Spinner weeks = experts.findViewById(R.id.sp_game_ranges);
        Spinner positions = experts.findViewById(R.id.lines);
        assertEquals("Week 2", ((TextView) weeks.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("bench_boss 0%"), rows(experts));

        positions.setSelection(1);
        // A new position makes the board reload, so the test polls until the list equals the
        // single expected row.
        assertTrue(host.runUntil(() -> rows(experts).equals(Arrays.asList("gridiron_guru 100%"))));

        // Position goes back to 0 before the week moves to 0, so the final rows are position 0 in
        // week 0: two experts, in the order the adapter holds them.
        positions.setSelection(0);
        weeks.setSelection(0);
        assertTrue(host.runUntil(() -> rows(experts).equals(Arrays.asList("gridiron_guru 100%", "bench_boss 0%"))));
    }
}
