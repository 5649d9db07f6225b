/*
 * Posts a new comment for one player and reports the outcome through one of two listeners.
 * onPreExecute logs an analytics event on the UI thread. doInBackground reads the stored token,
 * email and session id, then passes the request to HttpHelper.postComment with the comment text
 * from the first execute argument. onPostExecute picks the success or error listener from the
 * result field.
 */
package com.teldavia.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.teldavia.android.Constants;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.listener.CommentPostedSuccessfullyListener;
import com.teldavia.android.listener.CommentPostingErrorListener;
import com.teldavia.android.model.comments.PostCommentResponse;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

public class PostCommentTask extends AsyncTask<String, Void, PostCommentResponse> {

    private static final String                         LOG_TAG            = PostCommentTask.class
                                                                                   .getSimpleName();

    private CommentPostedSuccessfullyListener           mSuccessfullyListener;
    private CommentPostingErrorListener                 mErrorListener;

    private Context                                     mContext;
    private String                                      mPlayerId;

	public PostCommentTask(Context context, String playerId,
			CommentPostedSuccessfullyListener successfullyListener,
			CommentPostingErrorListener errorListener) {
		mContext = context;
		mPlayerId = playerId;
		mSuccessfullyListener = successfullyListener;
		mErrorListener = errorListener;
	}

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
		FlurryHelper.logFlurryEvent("NewsItem",
                "postComment", "btnSend");
    }

    @Override
    protected PostCommentResponse doInBackground(String... params) {

        String url = Constants.buildApiUrl(mContext, "/Api/v3/postcomment.json");
		String token = SharedPreference.getData(mContext, SharedPreference.APPTOKEN);
		String email = SharedPreference.getData(mContext, SharedPreference.EMAIL);

        return HttpHelper.postComment(url, email, token, mPlayerId, null,
				params[0], null,
				SharedPreference.getData(mContext, SharedPreference.SESSION_ID), mContext);
    }

    @Override
    protected void onPostExecute(PostCommentResponse result) {

        super.onPostExecute(result);

        // Comparing against the literal first sends a null result field to the error listener
        // instead of throwing.
        if ("success".equals(result.result)) {
			// The returned user id is stored only when Utils.hasUserId is true and the id is
			// neither empty nor "nothing".
			if (Utils.hasUserId(mContext) && !"".equals(result.userId)
					&& !"nothing".equals(result.userId))
				SharedPreference.putData(mContext, SharedPreference.USER_ID, result.userId);
            mSuccessfullyListener.onCommentPosterSuccessfully();
        } else {
            mErrorListener.onCommentPostingError();
        }
    }

}
