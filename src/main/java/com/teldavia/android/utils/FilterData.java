/*
 * Holds a news-feed filter: a follow-only flag, a selected player position and a list of excluded
 * source names. It is serializable, so it can be passed or stored whole. The excluded list is kept
 * as an ArrayList, but it can be built from a comma-separated string through the three-argument
 * constructor and written back to one through getCommaSeparatedExcludedSources.
 */
package com.teldavia.android.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class FilterData implements Serializable {

    public static final String ALL_POSITIONS = "all_positions";

    private final String TAG = FilterData.class.getSimpleName();

    private boolean onlyFollowPlayers;
    private String selectedPlayerPosition;
    private ArrayList<String> excludedSources;

    public FilterData() {
    }

    /**
     * Copies the flag and the position, but the excluded list is the same instance as in the
     * source object, so later changes to that list show through both objects.
     */
    public FilterData(FilterData filterData) {
        this.onlyFollowPlayers = filterData.isOnlyFollowPlayers();
        this.selectedPlayerPosition = filterData.getSelectedPlayerPosition();
        this.excludedSources = filterData.getExcludedSources();
    }

    public FilterData(boolean onlyFollowPlayers, String selectedPlayerPosition, String commaSeparatedExcludedStr) {
        this.onlyFollowPlayers = onlyFollowPlayers;
        this.selectedPlayerPosition = selectedPlayerPosition;
        this.excludedSources = buildNewsSourcesListFromStr(commaSeparatedExcludedStr);
    }

    public void setOnlyFollowPlayers(boolean onlyFollowPlayers) {
        this.onlyFollowPlayers = onlyFollowPlayers;
    }

    public void setSelectedPlayerPosition(String selectedPlayerPosition) {
        this.selectedPlayerPosition = selectedPlayerPosition;
    }

    public void setExcludedSources(ArrayList<String> excludedSources) {
        this.excludedSources = excludedSources;
    }

    public boolean isOnlyFollowPlayers() {
        return onlyFollowPlayers;
    }

    public String getSelectedPlayerPosition() {
        return selectedPlayerPosition;
    }

    public ArrayList<String> getExcludedSources() {
        return excludedSources;
    }

    /**
     * Appends each non-blank entry, then appends a comma after every entry, blank or not. For
     * ["a", "b"] the result is "a,b," and for ["a", " "] it is "a,,". A null or empty list gives
     * "".
     */
    public String getCommaSeparatedExcludedSources() {
        String commaSeparatedSources = "";
        if (excludedSources != null && !excludedSources.isEmpty()) {
            StringBuilder commaSeparatedSourcesBuilder = new StringBuilder();
            for (int i = 0; i < excludedSources.size(); i++) {
                if (!excludedSources.get(i).trim().isEmpty())
                    commaSeparatedSourcesBuilder.append(excludedSources.get(i));
                if (i < excludedSources.size())
                    commaSeparatedSourcesBuilder.append(",");
            }
            commaSeparatedSources = commaSeparatedSourcesBuilder.toString();
        }

        return commaSeparatedSources;
    }

    /**
     * Returns null for a null or blank string; otherwise splits on commas without trimming.
     * String.split drops trailing empty pieces, so "a,b," gives ["a", "b"], which lets the output
     * of getCommaSeparatedExcludedSources round-trip.
     */
    private ArrayList<String> buildNewsSourcesListFromStr(String commaSeparatedNewsSources) {
        ArrayList<String> newsSourcesList = null;

        if (commaSeparatedNewsSources != null && !commaSeparatedNewsSources.trim().isEmpty()) {
            String[] sourcesArr = commaSeparatedNewsSources.split(",");
            if (sourcesArr == null)
                return null;

            newsSourcesList = new ArrayList<>(Arrays.asList(sourcesArr));
        }
        return newsSourcesList;
    }
}
