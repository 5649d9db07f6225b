/*
 * Prompts the user to become Pro, using message text from the pro config held by ConfigManager,
 * and reports analytics events tagged with a label given to newInstance. onCreateDialog inflates
 * the layout, wires the become-pro button to onClick and tracks a load event. onClick tracks a
 * click event, opens MyMembershipActivity and dismisses the dialog. trackEvent wraps
 * PLTrackingHelper and catches any Exception, so a tracking failure does not propagate into dialog
 * creation or clicks.
 */
package com.teldavia.android.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teldavia.android.R;
import com.teldavia.android.ui.activity.MyMembershipActivity;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class ProRequiredDialog
		extends DialogFragment
		implements View.OnClickListener {

	private final String TAG = "ProRequiredDialog";
	/**
	 * Set only by newInstance; a null label is passed on to tracking as is.
	 */
	private String mTrackingLabel;

	public ProRequiredDialog() {

	}

	public static ProRequiredDialog newInstance(String trackingLabel)
	{
		ProRequiredDialog proRequiredDialog = new ProRequiredDialog();
		proRequiredDialog.mTrackingLabel = trackingLabel;

		return proRequiredDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// get layout
		View mainView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.pro_required_dialog, null);

		alertDialogBuilder.setView(mainView);

		Button buttonInstallMainApp = (Button) mainView
				.findViewById(R.id.btn_become_pro);

		// Only the become-pro button is given this click listener in the layout wiring here.
		buttonInstallMainApp.setOnClickListener(this);

		// create alert dialog
		TextView requiredDialogText = (TextView) mainView.findViewById(R.id.tv_message);
		// Requires the pro config and its content to be loaded, since each step of this chain is
		// dereferenced.
		requiredDialogText.setText(ConfigManager.getInstance().getProConfig().getProConfigContent().getMessageProRequired());
		final Dialog alertDialog = alertDialogBuilder.create();

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Tracked each time the dialog is built, which can happen more than once for the same
		// fragment.
		trackEvent("Become a Pro Popup Load");
		return alertDialog;
	}

	@Override
	public void onClick(View clickedView)
	{
		switch (clickedView.getId())
		{
			case R.id.btn_become_pro:
				// The click is tracked before the membership screen is opened and the dialog
				// dismissed.
				trackEvent("Become a Pro Popup Click");
				this.openMyMembership();
				this.dismiss();
				break;


			case R.id.btn_install_main_app:
				Utils.goToMainAppInPlayStore(this.getActivity());
				this.dismiss();
				break;

			default:
				break;
		}
	}

	private void openMyMembership() {
		Intent intent = new Intent(getActivity(), MyMembershipActivity.class);
		startActivity(intent);
	}

	private void trackEvent(String event) {
		try {
			PLTrackingHelper trackingHelper = new PLTrackingHelper(this.getContext());
			Log.d(TAG, "event: " + event + " | label: " + mTrackingLabel);
			// The category is fixed to "Pro", and the final argument is always null here.
			trackingHelper.trackEvent(event, "Pro", mTrackingLabel, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
