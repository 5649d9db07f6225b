package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.notifications.NotificationsStateChangedEvent;
import com.teldavia.android.model.prediction.Predictions;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.BaseItemView;

/**
 * This presenter implements common logic(notifications) for views related to the different item views (News,Player,Comment).
 *
 * @param <View> View which extends {@link BaseItemView}
 */

public class BaseItemPresenter<View extends BaseItemView> extends BasePresenter<View> {
    private static String TAG = "BaseItemPresenter";

    /**
     * Both prediction flags start false until the view sets them; handlePostComment reads them.
     */
    protected boolean isPredictionAvailable;
    protected boolean isPredictionMade;
    protected Context mContext;

    public BaseItemPresenter(Context context) {
        mContext = context;
    }

    /**
     * This method is used to notify presenter that prediction is available for the commented player/news.
     *
     * @param isPredictionAvailable true - if prediction is available, false - if not.
     */
    public void setPredictionAvailable(boolean isPredictionAvailable) {
        this.isPredictionAvailable = isPredictionAvailable;
    }

    /**
     * This method is used to notify presenter that there is prediction made for the commented player/news.
     *
     * @param isPredictionMade true - if prediction is made for the commented player/news, false - if not.
     */
    public void setPredictionMade(boolean isPredictionMade) {
        this.isPredictionMade = isPredictionMade;
    }

    public boolean isPredictionMade() {
        return isPredictionMade;
    }

    /**
     * Enable notifications for the specified player
     *
     * @param playerId identifier of the player
     */
    public void enablePlayerNotifications(String playerId) {
        // The view is told first so it can show progress before the request leaves; the outcome
        // arrives through onNotificationsStateChanged or one of the error callbacks.
        getViewState().startEnablePlayerNotifications();
        PlayerlineService.enablePlayerNotifications(mContext, playerId, this);
    }

    /**
     * Disable notifications for the specified player.
     *
     * @param playerId identifier of the player
     */
    public void disablePlayerNotifications(String playerId) {
        getViewState().startDisablePlayerNotifications();
        PlayerlineService.disablePlayerNotifications(mContext, playerId, this);
    }

    /**
     * Method which decides whether to allow user to post new comment or not
     *
     * @param predictions predictions of the commented item, may be null
     */
    public void handlePostComment(Predictions predictions) {
        // Posting is blocked only when all four conditions hold: a prediction is available,
        // predictions is non-null, requirePredictionComment is exactly "true" (case-sensitive),
        // and no prediction has been made. Example: available, "true", not made leads to
        // askToMakePrediction; null predictions or "TRUE" allow posting.
        boolean isEnablePosting = !(isPredictionAvailable && predictions != null && "true".equals(predictions.requirePredictionComment) && !isPredictionMade);

        if (isEnablePosting) {
            getViewState().readyToPostComment();
        } else {
            getViewState().askToMakePrediction();
        }
    }

    @Override
    public void onConnectionError(Object request, boolean isServerAlert, NetworkErrorTypes errorType, String tag, NetworkErrorEvent event) {
        // super runs first so that mErrorType is set before the view is told; for unmapped error
        // types it keeps its earlier value.
        super.onConnectionError(request, isServerAlert, errorType, tag, event);
        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, event);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        // mCurrentRequest is not changed here; the view gets whichever request was recorded last.
        mErrorType = ErrorType.SERVER_ERROR;
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        Log.d(TAG, "onServerAlert");
        mErrorType = ErrorType.SERVER_ALERT;
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedApiRequest(mCurrentRequest, mErrorType, event);
    }

    @Subscribe
    public void onNotificationsStateChanged(NotificationsStateChangedEvent event) {
        Log.d(TAG, "onNotificationsStateChanged");
        // The view gets the state reported by the event, not the direction that was last
        // requested.
        getViewState().successEnableDisableNotifications(event.isEnabled());
    }
}
