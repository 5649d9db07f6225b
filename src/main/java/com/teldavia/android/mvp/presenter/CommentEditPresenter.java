package com.teldavia.android.mvp.presenter;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.comments.CommentEditedEvent;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.CommentEditView;

/**
 * This presenter is implements the common logic for comments editing
 */

@InjectViewState
public class CommentEditPresenter extends BasePresenter<CommentEditView> {

    private final String TAG = "CommentEditPresenter";
    private Context mContext;
    /**
     * Only the latest edit's id is kept; a second edit started before the first completes
     * overwrites it, and the success callback then reports the newer id.
     */
    private String commentId;

    public CommentEditPresenter(Context context) {
        mContext = context;
    }

    /**
     * Method sends request to edit comment with specified commentId
     *
     * @param commentId identifier of comment
     * @param title     title of the news item the comment belongs to
     * @param comment   new comment text that should be set
     */
    public void editComment(String commentId, String title, String comment) {
        this.commentId = commentId;
        getViewState().onCommentEditingStart();
        model.editComment(mContext, commentId, title, comment, this);
    }

    /**
     * Method handling common errors(network or internet connection) executed for each request.
     *
     * @param request       currently executed API request
     * @param isServerAlert true - if response is alert message
     * @param errorType     current error type (Enum)
     * @param message       message string
     * @param event         {@link NetworkErrorEvent} event
     */
    @Override
    public void onConnectionError(Object request, boolean isServerAlert, NetworkErrorTypes errorType, String message, NetworkErrorEvent event) {
        super.onConnectionError(request, isServerAlert, errorType, message, event);
        getViewState().hideProgress();
        getViewState().onCommentEditingFailed(mErrorType, event);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // The error type is passed as a constant; mErrorType is not updated on this path.
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().onCommentEditingFailed(ErrorType.SERVER_ERROR, mLastFailedEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().onCommentEditingFailed(ErrorType.SERVER_ALERT, mLastFailedEvent);
    }

    @Subscribe
    public void onCommentEdited(CommentEditedEvent event) {
        getViewState().hideProgress();
        // The event content is not read; success is reported for the stored commentId.
        getViewState().onCommentEditedSuccessfully(commentId);
    }
}
