/*
 * Drives the lines screen. It loads lines for the "SPORT_ITEM" sport code through the inherited
 * model with an optional game-range id, and updates linesData and the view from EventBus handlers.
 * The first game-range selection only clears firstGameRangeSelect and forwards the index, while
 * later selections with data present trigger a reload. Failures hide progress and pass an error
 * type to the view.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.LinesLoadedEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LinesView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class LinesPresenter extends BasePresenter<LinesView> {
    private static String TAG = "LinesPresenter";
    private final String DEFAULT_LINES_EMPTY_TEXT = "Lines not available";
    private Context mContext;
    /**
     * Stays true until the first game-range selection, which never starts a load.
     */
    private boolean firstGameRangeSelect = true;
    private LinesData linesData;

    public LinesPresenter(Context context) {
        this.mContext = context;

    }

    public boolean isFirstGameRangeSelect() {
        return firstGameRangeSelect;
    }

    public void setFirstGameRangeSelect(boolean firstGameRangeSelect) {
        this.firstGameRangeSelect = firstGameRangeSelect;
    }

    public LinesData getLinesData() {
        return linesData;
    }

    public void setLinesData(LinesData linesData) {
        this.linesData = linesData;
    }

    /**
     * The range id comes from getGameRangeIfAvailable; index -1 or missing ranges load without
     * one.
     */
    public void loadLines(int selectedItem){
        getViewState().startLoadLines();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        model.loadLines(mContext, sportCode, getGameRangeIfAvailable(selectedItem), LinesPresenter.this);
    }

    public void loadLines(){
        getViewState().startLoadLines();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        model.loadLines(mContext, sportCode, null, LinesPresenter.this);
    }

    public void onLinesItemSelected(int selectedItem){
        if (linesData != null) {
            getViewState().onLineSelected(selectedItem);
        }
    }

    /**
     * For example, a first call with index 2 only notifies the view, while a later call with index
     * 2 and data present reloads with that range.
     */
    public void onGameRangeItemSelected(int selectedItem){
        if (linesData != null && !firstGameRangeSelect) {
            loadLines(selectedItem);
        } else {
            firstGameRangeSelect = false;
            getViewState().onGameRangeSelected(selectedItem);
        }
    }

    public void trackEvent(String eventName){
        PLTrackingHelper trackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("label", "Lines");
        trackingHelper.trackEvent(eventName,"Navigation", null, eventValues);
    }

    /**
     * Index -1 maps to null, the same value the no-argument loadLines sends. Otherwise it returns
     * the id at that index; for example, ranges [A, B] with index 0 give A's id.
     */
    private String getGameRangeIfAvailable(int selectedItem){
        if (linesData != null && linesData.data != null &&
                linesData.data.gameRangesAvailable != null && !linesData.data.gameRangesAvailable.isEmpty()) {
            if (selectedItem == -1) {
                return null;
            } else {
                return  linesData.data.gameRangesAvailable.get(selectedItem).getId();
            }
        }
        return null;
    }

    /**
     * The base handler runs first; the view then receives the inherited mErrorType.
     */
    @Override
    public void onConnectionError(Object request, boolean isRetry, NetworkErrorTypes errorType, String message, NetworkErrorEvent obj) {
        super.onConnectionError(request, isRetry, errorType, message, obj);
        getViewState().hideProgress();
        getViewState().failedLoadLines(mErrorType, obj);
    }

    /**
     * Unlike the experts screen, a server error here leaves the current list in place.
     */
    @Subscribe
    public void onServerError(NetworkErrorEvent networkErrorEvent) {
        mLastFailedEvent = networkErrorEvent;
        getViewState().hideProgress();
        getViewState().failedLoadLines(ErrorType.SERVER_ERROR, networkErrorEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadLines(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onLinesDataLoaded(LinesLoadedEvent event) {
        if (event.getLinesData() != null) {
            linesData = event.getLinesData();
            if (linesData != null && linesData.data.gameRangesAvailable != null &&
                    linesData.data.lines != null && !linesData.data.lines.isEmpty()) {
                getViewState().hideProgress();
                getViewState().successLoadLines();
            } else {
                getViewState().hideProgress();
                getViewState().emptyLinesLoaded(linesData != null ? linesData.data.emptyText:DEFAULT_LINES_EMPTY_TEXT);
            }
        }
    }
}
