/*
 * Shares a URL through Facebook's share dialog and turns the dialog's three outcomes into calls on
 * the caller's FacebookShareCallback. share() builds a new dialog on each call and registers the
 * single result listener with the callback manager inherited from FacebookInteractionHelper. The
 * listener then reports success with the post id, cancellation, or the error message. release()
 * drops the caller's callback.
 */
package com.teldavia.android.utils.socialnetworks.share;

import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.teldavia.android.utils.socialnetworks.login.FacebookInteractionHelper;

/**
 * Shares a link through the Facebook share dialog. The outcome reaches the callback only if the
 * activity forwards onActivityResult to getFbCallbackManager().
 */
public class FacebookShareHelper extends FacebookInteractionHelper {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set in the constructor and cleared by release(); every outcome of mFbShareCallback is
     * forwarded to it.
     */
    private FacebookShareCallback mFacebookShareCallback;

    private FacebookCallback<Sharer.Result> mFbShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "Facebook share success.");
            // The post id is null when the user shared without granting the app publish rights.
            mFacebookShareCallback.onFacebookShareSucceed(result.getPostId());
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "Facebook share has been cancelled");
            mFacebookShareCallback.onFacebookShareCancelled();
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, "Error occured during Facebook share. Error message: " + e.getMessage());
            // Only the exception's message reaches the caller, and Throwable.getMessage can be
            // null.
            mFacebookShareCallback.onFacebookShareFailure(e.getMessage());
        }
    };

    public FacebookShareHelper(AppCompatActivity activity, FacebookShareCallback callback) {
        super(activity);
        mFacebookShareCallback = callback;
    }

    /**
     * The string goes through Uri.parse and becomes the link content; nothing checks it before the
     * dialog opens.
     */
    public void share(String url) {
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(getFbCallbackManager(), mFbShareCallback);
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build());
    }

    @Override
    public void release() {
        mFacebookShareCallback = null;
    }

    public interface FacebookShareCallback {
        /**
         * requestId receives the post id taken from Sharer.Result.
         */
        void onFacebookShareSucceed(String requestId);
        void onFacebookShareCancelled();
        void onFacebookShareFailure(String message);
    }
}
