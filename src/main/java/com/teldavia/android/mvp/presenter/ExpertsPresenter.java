/*
 * Drives the experts screen. It loads the expert list for the sport code stored under "SPORT_ITEM"
 * through the inherited model, passing itself as the callback, and reacts to the outcome through
 * EventBus @Subscribe handlers. A successful load is kept in expertsData, which gates expert taps
 * and decides whether a game-range pick triggers a reload. The first game-range selection only
 * clears firstGameRangeSelect and informs the view; later ones reload with the chosen range id.
 * Each failure handler hides progress before reporting the error to the view.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.ExpertsLoadedEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ExpertsView;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class ExpertsPresenter extends BasePresenter<ExpertsView> {

    private final String DEFAULT_EXPERTS_EMPTY_TEXT = "Experts not available";
    private static String TAG = "ExpertsPresenter";
    /**
     * True until the first game-range selection arrives; that selection takes the non-loading
     * branch of onGameRangeItemSelected and so never starts a load.
     */
    private boolean firstGameRangeSelect = true;
    private Context mContext;

    private ExpertsData expertsData;

    public ExpertsPresenter(Context context) {
        this.mContext = context;

    }

    public boolean isFirstGameRangeSelect() {
        return firstGameRangeSelect;
    }

    public void setFirstGameRangeSelect(boolean firstGameRangeSelect) {
        this.firstGameRangeSelect = firstGameRangeSelect;
    }

    public ExpertsData getExpertsData() {
        return expertsData;
    }

    public void setExpertsData(ExpertsData expertsData) {
        this.expertsData = expertsData;
    }

    /**
     * Starts a load filtered by the game range at index selectedItem of the last loaded data, or
     * with a null range when no ranges are known.
     */
    public void loadExperts(int selectedItem){
        getViewState().startLoadExperts();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        model.loadExperts(mContext, sportCode, getGameRangeIfAvailable(selectedItem), ExpertsPresenter.this);
    }

    /**
     * Unfiltered load: it always passes a null game range, whatever expertsData holds.
     */
    public void loadExperts(){
        getViewState().startLoadExperts();
        String sportCode = SharedPreference.getData(mContext,"SPORT_ITEM");
        model.loadExperts(mContext, sportCode, null, ExpertsPresenter.this);
    }

    public void onExpertSelected(int selectedItem){
        if (expertsData != null) {
            getViewState().onExpertSelected(selectedItem);
        }
    }

    /**
     * Reloads only when data exists and this is not the first selection. Otherwise it clears the
     * flag and just forwards the index, so the first call after construction, or any call before
     * data arrives, never reaches the model.
     */
    public void onGameRangeItemSelected(int selectedItem){
        if (expertsData != null && !firstGameRangeSelect) {
            loadExperts(selectedItem);
        } else {
            firstGameRangeSelect = false;
            getViewState().onGameRangeSelected(selectedItem);
        }
    }

    public void trackEvent(String eventName){
        PLTrackingHelper trackingHelper = new PLTrackingHelper(mContext);
        Map<String, String> eventValues = new HashMap<>();
        eventValues.put("label", "Experts");
        trackingHelper.trackEvent(eventName,"Navigation", null, eventValues);
    }

    /**
     * Maps a list index to a game-range id; for example, ranges [A, B] with selectedItem 1 give
     * B's id. It returns null when there is no data or the range list is empty, the same value the
     * no-argument loadExperts sends.
     */
    private String getGameRangeIfAvailable(int selectedItem){
        if (expertsData != null && expertsData.data != null &&
                expertsData.data.gameRangesAvailable != null && !expertsData.data.gameRangesAvailable.isEmpty()) {
            return  expertsData.data.gameRangesAvailable.get(selectedItem).getId();
        }
        return null;
    }

    /**
     * The base handler runs first; the view then receives the inherited mErrorType together with
     * the event.
     */
    @Override
    public void onConnectionError(Object request, boolean isRetry, NetworkErrorTypes errorType, String message, NetworkErrorEvent obj) {
        super.onConnectionError(request, isRetry, errorType, message, obj);
        getViewState().hideProgress();
        getViewState().failedLoadExperts(mErrorType, obj);
    }

    /**
     * Unlike a server alert, a server error also clears the shown list; the event is kept in
     * mLastFailedEvent.
     */
    @Subscribe
    public void onServerError(NetworkErrorEvent networkErrorEvent) {
        mLastFailedEvent = networkErrorEvent;
        getViewState().hideProgress();
        getViewState().failedLoadExperts(ErrorType.SERVER_ERROR, networkErrorEvent);
        getViewState().clearListOnServerException();
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadExperts(ErrorType.SERVER_ALERT, event);
    }

    @Subscribe
    public void onExpertsLoaded(ExpertsLoadedEvent event) {
        if (event.getExpertsData() != null) {
            expertsData = event.getExpertsData();
            if (expertsData != null && expertsData.data.gameRangesAvailable != null && expertsData.data.experts != null && !expertsData.data.experts.isEmpty()) {
                getViewState().hideProgress();
                getViewState().successLoadExperts();
                if (expertsData.data.experts.get(0) == null) {
                    getViewState().emptyExpertsLoaded(
                            expertsData != null ? expertsData.data.emptyText : DEFAULT_EXPERTS_EMPTY_TEXT);
                }
            } else {
                getViewState().hideProgress();
                getViewState().emptyExpertsLoaded(
                        expertsData != null ? expertsData.data.emptyText : DEFAULT_EXPERTS_EMPTY_TEXT);
            }
        }
    }

}
