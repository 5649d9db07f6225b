/*
 * Shows an error message with Send feedback, Cancel and Retry buttons. It reports the chosen
 * action to a listener supplied through newInstance. The message travels in the fragment
 * arguments, so onCreateDialog can read it again when the fragment is recreated. Cancel only
 * dismisses the dialog.
 */
package com.teldavia.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.teldavia.android.R;

public class NetworkErrorDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public interface OnNetworkErrorDialogActionsPerformed {
		void onRetryClicked();

		void onSendFeedbackClicked();
	}

	/**
	 * Static, so it is shared by all instances and outlives any recreated fragment. Each
	 * newInstance call replaces the previous listener.
	 */
	private static OnNetworkErrorDialogActionsPerformed sListener;

	public static NetworkErrorDialog newInstance(OnNetworkErrorDialogActionsPerformed listener, String dialogMsg) {
		NetworkErrorDialog mNetworkErrorDialog = new NetworkErrorDialog();
		sListener = listener;

		Bundle args = new Bundle();
		args.putString("arg_dialog_msg", dialogMsg);
		mNetworkErrorDialog.setArguments(args);
		return mNetworkErrorDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String dialogMessage = getArguments().getString("arg_dialog_msg");
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.oops_text))
				.setPositiveButton(R.string.btn_send_feedback, this).setNegativeButton(R.string.btn_cancel, this)
				.setNeutralButton(R.string.btn_retry, this).setMessage(dialogMessage);

		return adb.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			if (sListener != null) {
				sListener.onSendFeedbackClicked();
			}
			break;
		}

		case DialogInterface.BUTTON_NEGATIVE: {
			dismiss();
			break;
		}

		case DialogInterface.BUTTON_NEUTRAL: {
			if (sListener != null) {
				sListener.onRetryClicked();
			}
			break;
		}
		default:
			break;
		}
	}
}
