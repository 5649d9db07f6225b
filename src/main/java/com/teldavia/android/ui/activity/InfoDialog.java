package com.teldavia.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teldavia.android.R;
import com.teldavia.android.utils.ActivityUtils;

/**
 * Help of the lines and experts screens: the server's help text with an OK button. The text is
 * kept in the arguments, so it survives recreation.
 */
public class InfoDialog extends DialogFragment {

    public static InfoDialog newInstance(String message) {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString(ActivityUtils.ARG_DIALOG_MSG, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ActivityUtils.ARG_DIALOG_MSG))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
