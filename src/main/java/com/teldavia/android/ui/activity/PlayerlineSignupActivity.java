/*
 * Runs the e-mail registration screen. The register button hands the name, e-mail and password to
 * SignUpPresenter, which reports back through the SignUpView callbacks. When the sign-up succeeds,
 * the activity sets mSignUpDone, sends a tracking event and logs in at once with the same e-mail
 * and password through LoginPresenter. successLogin then sets RESULT_OK and closes the screen.
 * Failures from either step go to handleFailedRequest, and the network dialog's retry repeats
 * whichever step is still pending. Shared focus and text listeners recolor the field labels and
 * pass the focused field to AnimatedEditTextUtils.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.presenter.SignUpPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.mvp.view.SignUpView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.managers.DialogManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows screen with registration form
 */

public class PlayerlineSignupActivity extends BaseActionBarActivity
        implements NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed,
        View.OnFocusChangeListener,
        TextWatcher, SignUpView, LoginView {

    /**
     * Used only as the log tag when a server error is handled.
     */
    private static final String TAG = PlayerlineSignupActivity.class.getSimpleName();

    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtPassword;

    private Button mBtnRegister;

    private TextView mTvUsername;
    private TextView mTvEmail;
    private TextView mTvPassword;

    private PLTrackingHelper plTrackingHelper;

    private AnimatedEditTextUtils mAnimatedEditTextUtils;

    /**
     * Set in successSignUp and never cleared here. It makes onRetryClicked retry the login, so an
     * already registered account is not registered again.
     */
    private boolean mSignUpDone;

    /**
     * Assigned through the binder's bind method. onStart and the click listener dereference it.
     */
    @InjectPresenter
    SignUpPresenter mSignUpPresenter;

    @InjectPresenter
    LoginPresenter mLoginPresenter;

    /**
     * Called by the binder when the login presenter is created; it passes this activity to the
     * presenter's constructor.
     */
    @ProvidePresenter
    LoginPresenter provideLoginPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playerline_signup);

        //setup title
        String title = getString(R.string.title_activity_playerline_signup);
        setToolbarTitle(title);

        // findViews assigns the view fields that setListeners and the handleEmptyField calls below
        // dereference, so it has to run before them.
        findViews();
        initActionBar();
        setListeners();
        bringVersionBarToFront();

        plTrackingHelper = new PLTrackingHelper(PlayerlineSignupActivity.this);

        mAnimatedEditTextUtils = new AnimatedEditTextUtils(PlayerlineSignupActivity.this);

        // initially form fields in empty
        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(),
                mEtName, mTvUsername);

        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(),
                mEtEmail, mTvEmail);

        mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(),
                mEtPassword, mTvPassword);
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // Both presenters are started here and stopped in onStop, so their active period matches
        // the activity's visible period.
        mSignUpPresenter.onStart();
        mLoginPresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
        mSignUpPresenter.onStop();
        mLoginPresenter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the soft keyboard whenever the screen leaves the foreground.
        ActivityUtils.hideKeyboard(this);
    }

    // NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed
    @Override
    public void onRetryClicked() {
        // Retry sends the login again once sign-up has succeeded, otherwise the sign-up, with the
        // current field contents, so edits made while the error dialog was open are included.
        if (mSignUpDone) {
            mLoginPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
            return;
        }
        mSignUpPresenter.signUp(this, mEtName.getText().toString(), mEtEmail.getText().toString(), mEtPassword.getText().toString());
    }

    @Override
    public void onSendFeedbackClicked(String additionalInfo) {
        // Stores the dialog's extra text as additional feedback info before the feedback flow
        // opens.
        setZendeskFeedbackAdditionalInfo(additionalInfo);
        onSendFeedback();
    }

    private void findViews() {

        //setup toolbar
        toolbar = findViewById(R.id.custom_toolbar);

        mEtName = findViewById(R.id.et_username);
        mEtEmail = findViewById(R.id.et_email);
        mEtPassword = findViewById(R.id.et_password);

        mTvUsername = findViewById(R.id.tv_username);
        mTvEmail = findViewById(R.id.tv_email);
        mTvPassword = findViewById(R.id.tv_password);

        mBtnRegister = findViewById(R.id.btn_register);

        // The spinner is looked up inside the toolbar view, not the content layout.
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);

    }

    private void setListeners() {
        // The field texts are read at click time and passed as strings to the presenter together
        // with this activity.
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignUpPresenter.signUp(PlayerlineSignupActivity.this, mEtName.getText().toString(), mEtEmail.getText().toString(), mEtPassword.getText().toString());
            }
        });

        // One listener instance serves all three fields; onFocusChange tells them apart by view
        // id, and the text watcher by which field is focused.
        mEtName.setOnFocusChangeListener(this);
        mEtEmail.setOnFocusChangeListener(this);
        mEtPassword.setOnFocusChangeListener(this);
        mEtName.addTextChangedListener(this);
        mEtEmail.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs both before and after every edit to any field. Only the currently focused field and
        // its label are updated.
        showHideFocusedEditText();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        showHideFocusedEditText();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // hasFocus is not consulted. The label of the field that raised the event turns green and
        // the other two turn grey.
        switch (view.getId()) {

            case R.id.et_username:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_green));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_email:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_green));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_text_777777));
                break;
            case R.id.et_password:
                mTvUsername.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
                mTvPassword.setTextColor(getResources().getColor(R.color.pl_green));
                break;
        }

    }

    /**
     * Shows hidden or hide shown EditText with user information
     */
    private void showHideFocusedEditText() {

        // Only one view can hold focus, so at most one branch runs. If no field is focused,
        // nothing changes.
        if (mEtName.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtName, mTvUsername, UserInputFields.USERNAME);
        } else if (mEtEmail.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtEmail, mTvEmail, UserInputFields.EMAIL);
        } else if (mEtPassword.isFocused()) {
            mAnimatedEditTextUtils.applyShowHideLogic(mEtPassword, mTvPassword, UserInputFields.PASSWORD);
        }
    }

    @Override
    public void startSignUp() {
        // Shows the progress dialog that the later success or failure callback hides.
        plTrackingHelper.trackContentView("EmailSignup", null);
        showProgressDialog("", getString(R.string.signing_up));
    }

    @Override
    public void failedSignUp(ErrorType errorType, BaseServerEvent errorEvent) {
        handleFailedRequest(errorType, errorEvent);
    }

    @Override
    public void startLogin() {
        // The sign-up dialog may still be showing, because login starts straight from
        // successSignUp. It is hidden before the login dialog is shown.
        hideProgressDialog();
        showProgressDialog("", getString(R.string.logging_in));
    }

    @Override
    public void failedLogin(ErrorType errorType, BaseServerEvent errorEvent) {
        handleFailedRequest(errorType, errorEvent);
    }

    @Override
    public void showFormError(Integer code) {
        // Only the invalid-email code is shown inline on the e-mail field. Every other code shows
        // the same required-fields alert, whatever its value.
        if (code == R.string.invalid_email_text) {
            mEtEmail.setError(getString(code));
        } else {
            showAlertDialog("", getString(R.string.required_fields), android.R.drawable.ic_dialog_alert, getString(R.string.ok));
        }
    }

    @Override
    public void successLogin() {
        hideProgressDialog();
        // The screen closes with RESULT_OK only when the login token is not the literal "nothing".
        // Otherwise only the dialog is hidden and the form stays open.
        if ( !"nothing".equals(mLoginPresenter.getLoginData().token)) {
            updateVersionBar();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void successSignUp() {
        hideProgressDialog();
        Map<String, String> eventParameters = new HashMap<>();
        // The tracking values are the user id, e-mail and username from the register result's
        // login data, plus its success flag.
        eventParameters.put("id", mSignUpPresenter.getRegisterResult().loginData.userId);
        eventParameters.put("success", String.valueOf(mSignUpPresenter.getRegisterResult().success));
        eventParameters.put("method", "Email");
        eventParameters.put("email", mSignUpPresenter.getRegisterResult().loginData.email);
        eventParameters.put("username", mSignUpPresenter.getRegisterResult().loginData.username);
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(PlayerlineSignupActivity.this);
        plTrackingHelper.trackSignUp(eventParameters);

        // Set before login starts, so a failed login followed by Retry repeats only the login.
        mSignUpDone = true;
        mLoginPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
    }

    private void handleFailedRequest(ErrorType errorType, BaseServerEvent errorEvent) {
        // The progress dialog is hidden for every error type. Types not listed in the switch end
        // here with no dialog.
        hideProgressDialog();
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                // Both network cases and SERVER_ERROR cast the event to NetworkErrorEvent, so
                // those error types must carry that event class.
                showNetworkErrorDialog((NetworkErrorEvent) errorEvent);
                break;
            case SERVER_ERROR:
                NetworkErrorEvent networkError = (NetworkErrorEvent) errorEvent;
                handleServerError(networkError);
                Log.d(TAG, "onServerError: " + networkError.toString());
                break;
            case SERVER_ALERT:
                // The alert uses the server's own title and message, with 0 as the icon argument
                // and "OK" as the button label.
                DialogManager.getInstance().showServerAlertDialog(this,
                        ((ServerAlertEvent) errorEvent).getTitle(),
                        ((ServerAlertEvent) errorEvent).getMessage(),
                        0, "OK");
                break;
        }
    }
}
