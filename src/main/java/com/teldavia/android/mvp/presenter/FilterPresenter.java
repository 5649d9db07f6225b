/*
 * Holds the news filter being edited. filterData is read from shared preferences, and a copy taken
 * at the same moment is the baseline for detecting changes. Each selection method checks login and
 * pro status before changing filterData, then asks the view to recheck its save button; save
 * persists filterData and notifies the view. Two builders turn the filter into strings prefixed
 * with the stored sport code.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.eventbus.NeedShowProRequiredDialogEvent;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.mvp.view.NewsFilterView;
import com.teldavia.android.utils.FilterData;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class FilterPresenter extends BasePresenter<NewsFilterView> {

    private static String TAG = "FilterPresenter";

    private Context mContext;
    private FilterData filterData;
    /**
     * Snapshot taken in initFilterDataFromPrefs and read only by checkIfFilterSettingsChanged.
     */
    private FilterData defaultFilterData;
    /**
     * Set by selectPlayerPosition even when the choice is refused for login or pro reasons.
     */
    private String selectedPositionFilterName;
    private String selectedPositionDisplayName;
    private ArrayList<NewsSourceState> selectedNewsSources;

    public FilterPresenter(Context mContext) {
        this.mContext = mContext;
        initFilterDataFromPrefs();
    }

    public FilterData getFilterData() {
        return filterData;
    }

    public String getSelectedPositionFilterName() {
        return selectedPositionFilterName;
    }

    public String getSelectedPositionDisplayName() {
        return selectedPositionDisplayName;
    }

    public void setSelectedPositionDisplayName(String selectedPositionDisplayName) {
        this.selectedPositionDisplayName = selectedPositionDisplayName;
    }

    public ArrayList<NewsSourceState> getSelectedNewsSources() {
        return selectedNewsSources;
    }

    /**
     * Whether config limits the followed-only news option to pro users; it is consulted only in
     * selectNews.
     */
    private boolean isRestrictFollowedToPro() {
        return ConfigManager.getInstance().getAppConfigNewsList().isRestrictFollowedNewslistToPro();
    }

    private boolean isPro() {
        return ConfigManager.getInstance().getProConfig().isPro();
    }

    public void save() {
        SharedPreference.saveNewsFilterData(mContext, filterData);
        getViewState().onFilterDataSaved();
    }

    /**
     * Rebuilds the excluded list from scratch using the unchecked entries, so with A checked and B
     * unchecked the result holds only B's name; an empty input clears all exclusions.
     */
    public void setFilterExcludedSources(ArrayList<NewsSourceState> sources) {
        ArrayList<String> excludedSources = new ArrayList<>();
        for (NewsSourceState source : sources) {
            if (!source.isChecked()) {
                excludedSources.add(source.getNewsSource().getSourceName());
            }
        }

        filterData.setExcludedSources(excludedSources);
        getViewState().onSelectedNewsSource();
        getViewState().checkSaveButtonState();
    }

    /**
     * Turning followed-only off is always allowed. Turning it on needs login, and also pro when
     * config restricts it. A login prompt returns before the save-button check, while a pro
     * refusal leaves filterData unchanged but still rechecks the save button.
     */
    public void selectNews(boolean onlyFollowPlayers) {
        if (onlyFollowPlayers) {
            if (!LoginUtils.isLoggedIn(mContext)) {
                getViewState().askLogin();
                return;
            } else if (isRestrictFollowedToPro()) {
                if (!isPro()) {
                    getViewState().showProRequiredDialog();
                } else {
                    filterData.setOnlyFollowPlayers(true);
                    getViewState().onSelectedFollowedNewsOnly();
                }
            } else {
                filterData.setOnlyFollowPlayers(true);
                getViewState().onSelectedFollowedNewsOnly();
            }
        } else {
            filterData.setOnlyFollowPlayers(false);
            getViewState().onSelectedAllNews();
        }

        getViewState().checkSaveButtonState();
    }

    /**
     * Position filtering always requires both login and pro, unlike selectNews, where pro depends
     * on config. Only the accepted path writes the position into filterData.
     */
    public void selectPlayerPosition(String position) {
        selectedPositionFilterName = position;
        if (!LoginUtils.isLoggedIn(mContext)) {
            getViewState().askLogin();
            return;
        } else if (!isPro()) {
            getViewState().showProRequiredDialog();
        } else {
            filterData.setSelectedPlayerPosition(position);
            getViewState().onSelectedPlayerPosition();
        }
        getViewState().checkSaveButtonState();
    }

    /**
     * Called from the constructor. Calling it again discards unsaved edits and resets the change
     * baseline to the stored values.
     */
    public void initFilterDataFromPrefs() {
        filterData = SharedPreference.getNewsFilterData(mContext);
        defaultFilterData = new FilterData(filterData);
    }

    /**
     * Yields a single sport-code and position pair joined by a dot; for example, sport S and
     * position P give "S.P".
     */
    public String buildCommaSeparatedPositions() {
        StringBuilder positions = new StringBuilder(SharedPreference.getData(mContext,"SPORT_ITEM"));
        positions.append(".").append(filterData.getSelectedPlayerPosition());

        return positions.toString();
    }

    /**
     * Returns null when no exclusion list exists. Otherwise it brackets each source prefixed with
     * the sport code, separated by a comma and a space: sport S with [a, b] gives "[S.a, S.b]",
     * and an empty list gives "[]".
     */
    public String buildCommaSeparatedDeselectedSources() {
        final String COMMA_SEPARATOR = ",";
        final String WHITE_SPACE = " ";
        StringBuilder deselectedSources = new StringBuilder();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        ArrayList<String> excludedSources = filterData.getExcludedSources();
        if (excludedSources == null) {
            return  null;
        }
        deselectedSources.append("[");
        for (int i = 0; i < excludedSources.size(); i++) {
            deselectedSources.append(sportCode).append(".");
            deselectedSources.append(excludedSources.get(i));
            if (i != excludedSources.size() - 1) {
                deselectedSources.append(COMMA_SEPARATOR);
                deselectedSources.append(WHITE_SPACE);
            }
        }
        deselectedSources.append("]");

        return deselectedSources.toString();
    }

    /**
     * True when any of the followed-only flag, the selected position or the comma-separated
     * excluded sources differs from the baseline snapshot.
     */
    public boolean checkIfFilterSettingsChanged() {
        return filterData.isOnlyFollowPlayers() != defaultFilterData.isOnlyFollowPlayers() ||
                !filterData.getSelectedPlayerPosition().equals(defaultFilterData.getSelectedPlayerPosition()) ||
                !filterData.getCommaSeparatedExcludedSources().equals(defaultFilterData.getCommaSeparatedExcludedSources());
    }

    /**
     * Shows the pro dialog whenever a NeedShowProRequiredDialogEvent is posted to the bus.
     */
    @Subscribe
    public void onNeedShowProRequiredDialog(NeedShowProRequiredDialogEvent event) {
        getViewState().showProRequiredDialog();
    }

}
