/*
 * Lets a user ask for a password reset by email or username and reports the outcome in dialogs.
 * The submit button sends the request through PlayerlineService, and the reply arrives as
 * event-bus events handled by the @Subscribe methods: a success event, a server alert or a network
 * error. The entered identity is kept so the failure message can show it and a retry can resend
 * it. A confirmed reset leads back to the login screen.
 */
package com.teldavia.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ResetedPasswordEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.user.ResetPasswordResponse;
import com.teldavia.android.utils.FlurryHelper;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActionBarActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    /**
     * The success dialog, held so onPause can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Kept so the failure message can name the entered identity.
     */
    private String mIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar layout's news-type spinner is looked up into the base class field.
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Button resetBtn = (Button) findViewById(R.id.btnSubmit);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText identityField = (EditText) findViewById(R.id.edEmail);
                String identity = identityField.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is still
                // sent.
                if (identity.equals("")) {
                    showToast(getString(R.string.msg_enter_email_or_username));
                } else {
                    Map<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("Screen", "Reset Password Screen");
                    eventParams.put("Action", "passwordReset");
                    FlurryAgent.logEvent("Click", eventParams);
                    // The identity is saved before the request so the failure and retry paths can
                    // use it.
                    mIdentity = identity;
                    showProgressDialog("", getString(R.string.dm_resetting_password));
                    FlurryHelper.logFlurryEvent("EmailLostPassword", "passwordReset", "btnResetPassword");
                    PlayerlineService.resetPassword(ResetPasswordActivity.this, identity, ResetPasswordActivity.this);
                }
            }
        });
    }

    /**
     * The server posts this only for a reply with success true. A data block saying the reset
     * failed is shown as failure; a reply without one counts as sent.
     */
    @Subscribe
    public void onPasswordReseted(ResetedPasswordEvent event) {
        hideProgressDialog();
        ResetPasswordResponse result = event.getResetPasswordResponse();
        // Only an explicit data block with success false counts as failure; a null data block
        // falls through to the success message.
        if (result.getResetPasswordData() != null && !result.getResetPasswordData().isSuccess()) {
            showResetFailed();
        } else {
            String message = getString(R.string.dm_new_password_sent);
            showPasswordReset(message);
        }
    }

    /**
     * An unknown email or username comes back as a server alert.
     */
    @Subscribe
    public void onServerAlert(ServerAlertEvent event) {
        hideProgressDialog();
        showResetFailed();
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        // Hiding the dialog before handleServerError keeps the spinner from staying under the
        // error shown there.
        hideProgressDialog();
        handleServerError(event);
    }

    /**
     * The network error dialog's retry sends the reset again for the identity entered last.
     */
    @Override
    public void onRetryClicked() {
        showProgressDialog("", getString(R.string.dm_resetting_password));
        PlayerlineService.resetPassword(this, mIdentity, this);
    }

    private void showResetFailed() {
        // The identity is placed into the dm_reset_no_user text through String.format, so the
        // message shows exactly what the user typed.
        String message = String.format(getString(R.string.dm_reset_no_user), mIdentity);
        showAlertDialog(getString(R.string.title_activity_reset_password),
                message, android.R.drawable.ic_dialog_alert,
                getString(R.string.ok));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each visible period of the screen is recorded as its own Flurry session, ended in
        // onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed so it does not outlive the window.
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
            // Clearing the field makes a second onPause skip the dismiss.
            alertDialog = null;
        }

    }

    private void showPasswordReset(String message) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(message);
        // The dialog cannot be cancelled, so the only way out is OK, which leads to login.
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent login = new Intent(ResetPasswordActivity.this, PlayerlineLoginActivity.class);
                // REORDER_TO_FRONT brings an existing login activity forward instead of stacking a
                // new one, and finish removes this screen from the back stack.
                login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(login);
                finish();
            }
        });
        alertDialog = mBuilder.create();
        alertDialog.show();
    }
}
