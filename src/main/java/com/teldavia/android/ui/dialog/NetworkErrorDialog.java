/*
 * Shows a network failure described by a NetworkErrorEvent, with retry, send-feedback and cancel
 * actions plus a hidden view of the request and response. newInstance stores the listener
 * statically and the event on the instance. onCreateDialog turns the event's message into display
 * text, wires every button to onClick and decides whether the show-response button stays visible.
 * onClick either dismisses and notifies the listener or fills the URL, response and params views.
 * buildRequestInfo formats the same data as feedback text, and holding the title for three seconds
 * reveals the show-response button through TapTimer.
 */
package com.teldavia.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teldavia.android.R;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.ui.fragment.PlayerlineBaseFragment;
import com.teldavia.android.utils.SharedPreference;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NetworkErrorDialog extends DialogFragment implements View.OnClickListener {

	public interface OnNetworkErrorDialogActionsPerformed {
		void onRetryClicked();
		void onSendFeedbackClicked(String body);
	}

	private final String TAG = "NetworkErrorDialog";
	/**
	 * This is compared with the trimmed stored preference, and any other text hides the
	 * show-response button.
	 */
	private final static String SHOW_SERVER_RESPONSE = "true";

	private TextView mTvResponse;
	private TextView mTvRequestedUrl;
	private TextView mTvParams;
	/**
	 * This is null when the fragment was not made through newInstance; getFinalErrorMessage then
	 * returns "Server error", and the show-response click does nothing.
	 */
	private NetworkErrorEvent mErrorEvent;
	private Button mBtnShowResponse;
	private TapTimer mTapTimer;
	private static OnNetworkErrorDialogActionsPerformed sListener;

	public static NetworkErrorDialog newInstance(OnNetworkErrorDialogActionsPerformed listener, NetworkErrorEvent event) {
		NetworkErrorDialog dialog = new NetworkErrorDialog();
		sListener = listener;
		dialog.mErrorEvent = event;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String errorMessage = getFinalErrorMessage();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View mainView = getActivity().getLayoutInflater().inflate(R.layout.network_alert_dialog, null);
		builder.setView(mainView);

		TextView title = (TextView) mainView.findViewById(R.id.tv_title);
		title.setText(getString(R.string.oops_text));
		title.setOnTouchListener(new View.OnTouchListener() {
			private long touchDown = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts a 3000 ms countdown whose finish reveals the show-response
				// button; releasing earlier cancels it, so only a press held for three seconds
				// reveals it.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (touchDown == 0) {
						mTapTimer = new TapTimer(3000, 1000);
						mTapTimer.start();
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					if (mTapTimer != null) mTapTimer.cancel();
					touchDown = 0;
				}
				// Returning true consumes the down event, which keeps the later up event coming to
				// this listener so it can cancel the timer.
				return true;
			}
		});
		TextView message = (TextView) mainView.findViewById(R.id.tv_message);
		message.setText(errorMessage);

		Button btnRetry = (Button) mainView.findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);

		Button btnSendFeedback = (Button) mainView.findViewById(R.id.btn_send_feedback);
		btnSendFeedback.setOnClickListener(this);

		Button btnCancel = (Button) mainView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		mBtnShowResponse = (Button) mainView.findViewById(R.id.btn_show_response);
		mBtnShowResponse.setOnClickListener(this);

		mTvResponse = (TextView) mainView.findViewById(R.id.tv_response);
		mTvRequestedUrl = (TextView) mainView.findViewById(R.id.tv_requested_url);
		mTvParams = (TextView) mainView.findViewById(R.id.tv_params);

		String showServerResp = SharedPreference.getData(getActivity(), SharedPreference.SHOW_SERVER_RESPONSE).trim();
		// The button survives only when the preference is exactly "true" and the display text
		// equals server_error_message. For example, an event message "Server error" keeps it,
		// while "Request timed out" hides it and resets the feedback button text.
		if (!SHOW_SERVER_RESPONSE.equals(showServerResp) || !errorMessage.equals(getString(R.string.server_error_message))) {
			mBtnShowResponse.setVisibility(View.GONE);
			btnSendFeedback.setText(getString(R.string.btn_send_feedback));
		}
		return builder.create();
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.btn_retry:
				if (sListener == null) return;
				// Retry and cancel reset the static
				// PlayerlineBaseFragment.isNoConnectionDialogShown to false; send-feedback leaves
				// it unchanged.
				PlayerlineBaseFragment.isNoConnectionDialogShown = false;
				dismiss();
				sListener.onRetryClicked();
				break;
			case R.id.btn_send_feedback:
				if (sListener == null) return;
				dismiss();
				// The feedback body uses the raw event message, not the mapped display text.
				sListener.onSendFeedbackClicked(buildRequestInfo());
				break;
			case R.id.btn_cancel:
				PlayerlineBaseFragment.isNoConnectionDialogShown = false;
				dismiss();
				break;
			case R.id.btn_show_response:
				// Without an event there is nothing to show, so the click is ignored.
				if (mErrorEvent == null) break;
				mTvRequestedUrl.setVisibility(View.VISIBLE);
				mTvRequestedUrl.clearComposingText();
				mTvRequestedUrl.setText(mErrorEvent.getUrl());

				mTvResponse.setVisibility(View.VISIBLE);
				mTvResponse.clearComposingText();
				// A null response shows a fixed placeholder, and the params view stays hidden when
				// the event has no params.
				mTvResponse.setText(mErrorEvent.getResponse() != null ? mErrorEvent.getResponse() : "Response not available");

				if (mErrorEvent.getParams() != null) {
					mTvParams.setVisibility(View.VISIBLE);
					mTvParams.setText(getRequestParamsAsString(mErrorEvent.getParams()));
				}
				break;
		}
	}

	private String buildRequestInfo() {
		// With no event, the feedback body is just the literal "Server error".
		if (mErrorEvent == null) return getFinalErrorMessage();
		// For example, message "Server error", URL u, one param a=1 and response r produce "Server
		// error\nURL: u\nRequest params: \na : 1\n\nResponse: r".
		StringBuilder requestInfoSb = new StringBuilder(mErrorEvent.getErrorMessage());
		requestInfoSb.append("\n");
		requestInfoSb.append("URL: ");
		requestInfoSb.append(mErrorEvent.getUrl());
		if (mErrorEvent.getParams() != null) {
			requestInfoSb.append("\n");
			requestInfoSb.append(getRequestParamsAsString(mErrorEvent.getParams()));
		}

		// An empty response is left out just like a null one.
		if (mErrorEvent.getResponse() != null && !mErrorEvent.getResponse().isEmpty()) {
			requestInfoSb.append("\n");
			requestInfoSb.append("Response: ");
			requestInfoSb.append(mErrorEvent.getResponse());
		}
		return requestInfoSb.toString();
	}

	private String getRequestParamsAsString(List<BasicNameValuePair> params) {
		// Each pair becomes "name : value" on its own line after the header line; an empty list
		// yields only the header.
		StringBuilder builder = new StringBuilder("Request params: ");
		builder.append("\n");
		for (int i = 0; i < params.size(); i++) {
			builder.append(params.get(i).getName());
			builder.append(" : ");
			builder.append(params.get(i).getValue());
			builder.append("\n");
		}
		return builder.toString();
	}

	private String getFinalErrorMessage() {
		// The three known raw messages map to localized strings, and any other message is returned
		// unchanged.
		if (mErrorEvent == null) return "Server error";
		if ("Server error".equals(mErrorEvent.getErrorMessage())) {
			return getString(R.string.server_error_message);
		}
		if ("Request timed out".equals(mErrorEvent.getErrorMessage())) {
			return getString(R.string.retry_data_load);
		}
		if ("No internet connection".equals(mErrorEvent.getErrorMessage())) {
			return getString(R.string.no_internet_connection_message);
		}
		return mErrorEvent.getErrorMessage();
	}

	/**
	 * Only the finish matters, since ticks are ignored; it reveals the show-response button unless
	 * the touch release cancels it first.
	 */
	private class TapTimer extends CountDownTimer {

		public TapTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			mBtnShowResponse.setVisibility(View.VISIBLE);
		}
	}
}
