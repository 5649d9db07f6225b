package com.teldavia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newsFilterSurvivesSaveAndClearGivesAllNews() {
        FilterData defaults = SharedPreference.getNewsFilterData(context);
        assertFalse(defaults.isOnlyFollowPlayers());
        assertEquals("", defaults.getSelectedPlayerPosition());
        assertNull(defaults.getExcludedSources());

        FilterData filter = new FilterData();
        filter.setOnlyFollowPlayers(true);
        filter.setSelectedPlayerPosition("QB");
        filter.setExcludedSources(new ArrayList<>(Arrays.asList("rotowire", "espn")));
        SharedPreference.saveNewsFilterData(context, filter);

        FilterData saved = SharedPreference.getNewsFilterData(context);
        assertTrue(saved.isOnlyFollowPlayers());
        assertEquals("QB", saved.getSelectedPlayerPosition());
        assertEquals(Arrays.asList("rotowire", "espn"), saved.getExcludedSources());

        SharedPreference.clearNewsFilterData(context);
        assertNull(SharedPreference.getNewsFilterData(context).getExcludedSources());
        assertEquals("nothing", SharedPreference.getData(context, SharedPreference.APPTOKEN));
    }
}
