/*
 * Offers five choices (login, register, Facebook, Twitter and Google) in a cancelable, untitled
 * dialog and forwards the chosen one to a LoginActionsListener. newInstance stores the listener in
 * a static field shared by every instance. onCreateDialog inflates the layout and, through
 * initDialogViews then setListeners, routes every button to onClick, which dismisses the dialog
 * and calls the matching callback. If no listener has been set, clicks do nothing and the dialog
 * stays open.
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

public class LoginOptionsDialog extends DialogFragment implements View.OnClickListener {

	public interface LoginActionsListener {
		void onLoginClicked();

		void onRegisterClicked();

		void onLoginViaFacebookClicked();

		void onLoginViaTwitterClicked();

		void onLoginViaGoogleClicked();
	}

	private final String TAG = "LoginOptionsDialog";
	/**
	 * Static, so each newInstance call replaces the listener for all instances, and it stays
	 * referenced after the dialog closes.
	 */
	private static LoginActionsListener sListener;

	private Button mBtnLogin;
	private Button mBtnRegister;
	private Button mBtnLoginFacebook;
	private Button mBtnLoginTwitter;
	private Button mBtnLoginGoogle;

    public LoginOptionsDialog() {
    }

	/**
	 * Creates new instance of LoginOptionsDialog.
	 * @param listener receives the selected login action
	 * @return new instance of {@link LoginOptionsDialog}.
	 */
	public static LoginOptionsDialog newInstance(LoginActionsListener listener) {
		LoginOptionsDialog dialog = new LoginOptionsDialog();
		sListener = listener;
		return dialog;
	}

    @Override
    public void onClick(View view) {
		// Without a listener the click is ignored entirely, including the dismiss below.
		if (sListener == null) {
			return;
		}

		// The dialog is dismissed before the callback runs, so it is already closing when the
		// listener acts.
		dismiss();

		switch (view.getId()) {
			case R.id.btnLogin:
				sListener.onLoginClicked();
				break;
			case R.id.btnRegister:
				sListener.onRegisterClicked();
				break;
			case R.id.facebook_image:
				sListener.onLoginViaFacebookClicked();
				break;
			case R.id.twitter_image:
				sListener.onLoginViaTwitterClicked();
				break;
			case R.id.google_image:
				sListener.onLoginViaGoogleClicked();
				break;
			default:
				break;
		}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog login = new Dialog(getActivity());
        login.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login.setContentView(R.layout.logindialog);
        login.setCancelable(true);
        login.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

		initDialogViews(login);
		// setListeners relies on the buttons found by initDialogViews; reversing the two calls
		// would dereference null fields.
		setListeners();
        return login;
    }

	private void initDialogViews(Dialog loginDialog) {
		// Each view is cast to Button, so the layout must declare these ids as Buttons (or
		// subclasses), or the cast throws ClassCastException.
		mBtnLoginFacebook = (Button) loginDialog.findViewById(R.id.facebook_image);
		mBtnLoginGoogle = (Button) loginDialog.findViewById(R.id.google_image);
		mBtnLoginTwitter = (Button) loginDialog.findViewById(R.id.twitter_image);
		mBtnLogin = (Button) loginDialog.findViewById(R.id.btnLogin);
		mBtnRegister = (Button) loginDialog.findViewById(R.id.btnRegister);
	}

	private void setListeners() {
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnLoginGoogle.setOnClickListener(this);
		mBtnLoginFacebook.setOnClickListener(this);
		mBtnLoginTwitter.setOnClickListener(this);
	}
}
