/*
 * Lets a logged-in user post a titled comment about the player whose id arrives in the
 * "SELECTED_PLAYER_ITEM" extra. postComment checks the input and the login state, then sends the
 * request on a background thread. The outcome goes back to the UI thread as a message to
 * `viewUpdateHandler`. Success finishes the activity with RESULT_OK; failure offers a dialog to
 * send feedback, retry or cancel.
 */
package com.teldavia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.SharedPreference;

@SuppressWarnings("unused")
public class PostCommentActivity extends BaseActionBarActivity implements IPlayerLineView {
	private final static String TAG = PostCommentActivity.class.getSimpleName();
	private String mSessionId;
	private EditText TitleCommentEditText;
	private EditText CommentEditText;
	private String playerId;

	protected static final int ADDED_COMMENT = 103;

	private static final int COMMENT_FAILED = 106;

	/**
	 * Runs on the UI thread so the posting thread never touches views or the activity lifecycle
	 * directly.
	 */
	private Handler viewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case ADDED_COMMENT:
				// Finishing with RESULT_OK tells the starting activity that a comment was added.
				CommentEditText.setText("");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case COMMENT_FAILED:
				// The retry dialog is only built while the activity is still alive, because
				// showing it on a finishing or destroyed activity would fail.
				if (!isFinishing() && !isDestroyed())
					retryPostComment();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.post_comment);

		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);
		newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		TitleCommentEditText = (EditText) findViewById(R.id.et_comment_title);
		CommentEditText = (EditText) findViewById(R.id.et_comment_text);
		mSessionId = SharedPreference.getData(this, SharedPreference.SESSION_ID);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			playerId = bundle.getString("SELECTED_PLAYER_ITEM");
		}

		findViewById(R.id.btn_post_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postComment();
			}
		});

	}

	private void postComment() {
		final String loadingHeader = getString(R.string.loading_dialog_header);
		final String postingComment = getString(R.string.posting_comment);
		// Both the title and the body must be non-empty, or the user only sees a prompt. A user
		// who is not logged in gets the login options instead, and no request is sent.
		if (TitleCommentEditText.getEditableText().length() != 0 && CommentEditText.getEditableText().length() != 0) {
			if (isLoggedIn()) {
				showProgressDialog(loadingHeader, postingComment);
				new Thread() {
					@Override
					public void run() {
						FlurryHelper.logFlurryEvent("PostComment", "postComment", "btnPostComment");

						final String Url = Constants.buildApiUrl(PostCommentActivity.this, "/Api/v3/postcomment.xml");

						final String token = SharedPreference.getData(getApplicationContext(), SharedPreference.APPTOKEN);
						final String email = SharedPreference.getData(getApplicationContext(), SharedPreference.EMAIL);
						// The literal is on the left of equals, so a null result counts as a
						// failure and does not throw.
						if ("success".equals(HttpHelper.postComment(Url, email, token,
								playerId, null, CommentEditText.getEditableText().toString(),
								TitleCommentEditText.getEditableText().toString(), mSessionId, PostCommentActivity.this).result)) {
							viewUpdateHandler.sendEmptyMessage(ADDED_COMMENT);
						} else {
							viewUpdateHandler.sendEmptyMessage(COMMENT_FAILED);
						}
					}
				}.start();
			} else {
				showLoginOptions();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.please_enter_title_comment_text)).setPositiveButton("Ok", null).show();
		}
	}

	@Override
	public void UpdateArray(Object FeedItems, boolean isMoreItems, NetworkErrorTypes errorType, String errorMessage) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void retryPostComment() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setMessage(R.string.retry_data_load);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setPositiveButton(R.string.btn_send_feedback, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				initSendFeedback();
				mAlertDialog = null;
			}
		});
		mBuilder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry goes back through postComment, so the field and login checks run again
				// before a new request is sent.
				postComment();
				dialog.dismiss();
				mAlertDialog = null;
			}
		});
		mBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mAlertDialog = null;
			}
		});
		mAlertDialog = mBuilder.create();
		mAlertDialog.show();
	}
}
