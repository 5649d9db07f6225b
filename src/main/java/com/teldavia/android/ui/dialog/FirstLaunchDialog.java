/*
 * Shows a cancelable, untitled dialog with a fixed first-launch layout. onCreateDialog builds the
 * Dialog. initDialogViews then finds the OK button, and setListeners makes this fragment its click
 * handler. onClick closes the fragment when that button is pressed.
 */
package com.teldavia.android.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.teldavia.android.R;

public class FirstLaunchDialog extends DialogFragment implements View.OnClickListener
{

	private final String TAG = "FirstLaunchDialog";
	private Button mBtnOk;

	public FirstLaunchDialog() {
	}

	/**
	 * Creates new instance of FirstLaunchDialog.
     * @return new instance of {@link FirstLaunchDialog}.
	 */
	public static FirstLaunchDialog newInstance() {
		return new FirstLaunchDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.first_launch_dialog_layout);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});

		// initDialogViews must run before setListeners, because setListeners dereferences mBtnOk,
		// which stays null until the button is looked up.
		initDialogViews(dialog);
		setListeners();
		return dialog;
	}

	private void initDialogViews(Dialog dialog) {
		// The button is looked up in the Dialog's content view set above, since that is where the
		// layout was inflated.
		mBtnOk = (Button) dialog.findViewById(R.id.btn_ok);
	}

	private void setListeners() {
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView)
	{
		// Only the OK button is registered with this handler, so any other id falls through to the
		// empty default.
		switch (clickedView.getId())
		{
			case R.id.btn_ok:
				// do nothing, just hide this dialog
				this.dismiss();
				break;

			default:
				break;
		}
	}
}
