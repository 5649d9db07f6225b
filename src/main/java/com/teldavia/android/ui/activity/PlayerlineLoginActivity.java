/*
 * Login screen. It passes the typed email and password to LoginPresenter and reacts to the
 * presenter through the LoginView callbacks startLogin, failedLogin, showFormError and
 * successLogin. AnimatedEditTextUtils handles the floating labels, which are recolored on focus
 * and shown or hidden as text changes. Each completed login sets RESULT_OK, posts FinalLoginEvent
 * and finishes. A successful signup, opened for a result, also closes this screen. The presenter's
 * onStart and onStop follow the activity lifecycle.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.FinalLoginEvent;
import com.teldavia.android.eventbus.GcmErrorDialogCancelledEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.io.fcm.FcmHelper;
import com.teldavia.android.mvp.presenter.LoginPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.AnimatedEditTextUtils;
import com.teldavia.android.utils.UserInputFields;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.AppVersionBarManager;
import com.teldavia.android.utils.managers.DialogManager;

public class PlayerlineLoginActivity extends BaseActionBarActivity implements View.OnClickListener, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, View.OnFocusChangeListener, TextWatcher, LoginView
{
	private static final String TAG = "PlayerlineLoginActivity";
	private static final int INTENT_REGISTER_ACTIVITY = 303;
	/**
	 * 20000 ms, passed to showToastWithDuration when the server returns the "nothing" token.
	 */
	private final int TOAST_DURATION_IN_MILLIS = 20000;
	private EditText mEtEmail;
	private EditText mEtPassword;
	private TextView mTvEmail;
	private TextView mTvPassword;
	private Button mBtnRegister;
	private Button mBtnLogin;
	private Button mBtnLostPassword;
	private AnimatedEditTextUtils mAnimatedEditTextUtils;

	/**
	 * The generated binder fills this field through provideLoginPresenter; package access lets
	 * that binder assign it.
	 */
	@InjectPresenter
	LoginPresenter mPresenter;

	@ProvidePresenter
	LoginPresenter provideLoginPresenter() {
		return new LoginPresenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playerline_login);
		findViews();
		setListeners();
		setupActionBar();
		bringVersionBarToFront();
		
		mAnimatedEditTextUtils = new AnimatedEditTextUtils(this);
		mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtEmail, mTvEmail);
		mAnimatedEditTextUtils.handleEmptyField(mAnimatedEditTextUtils.getDefaultLayoutParams(), mEtPassword, mTvPassword);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		// Only a RESULT_OK from signup closes this screen; any other result leaves the login form
		// open.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == INTENT_REGISTER_ACTIVITY)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityUtils.hideKeyboard(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mPresenter.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mPresenter.onStop();
		FlurryAgent.onEndSession(this);
		// Hides any progress dialog when the screen stops, so it is not left showing after the
		// screen leaves view.
		hideProgressDialog();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_login:
				{
					mPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
					break;
				}
			case R.id.btn_lost_password:
				{
					mPresenter.onLostPasswordClick();
					break;
				}
			case R.id.btnRegister:
				{
					startActivityForResult(new Intent(this, PlayerlineSignupActivity.class), INTENT_REGISTER_ACTIVITY);
					break;
				}
				case R.id.ll_debug_view: {
					AppVersionBarManager.getsInstance().handleOnClick(this);
					break;
				}
			default:
				break;
		}
	}

	@Override
	public void onRetryClicked()
	{
		// A retry reads the fields again, so edits made while the error dialog was showing are
		// sent.
		mPresenter.login(mEtEmail.getText().toString(), mEtPassword.getText().toString());
	}

	@Override
	public void onSendFeedbackClicked(String additionalInfo)
	{
		setZendeskFeedbackAdditionalInfo(additionalInfo);
		onSendFeedback();
		hideProgressDialog();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		switch (v.getId())
		{
			case R.id.et_email:
				{
					mTvEmail.setTextColor(getResources().getColor(R.color.pl_green));
					mTvPassword.setTextColor(getResources().getColor(R.color.pl_text_777777));
					break;
				}
			case R.id.et_password:
				{
					mTvEmail.setTextColor(getResources().getColor(R.color.pl_text_777777));
					mTvPassword.setTextColor(getResources().getColor(R.color.pl_green));
					break;
				}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Both beforeTextChanged and afterTextChanged run the label logic, so it runs twice per
		// edit; onTextChanged does nothing.
		showHideFocusedEditText();
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		showHideFocusedEditText();
	}

	@Override
	public void startLogin()
	{
		showProgressDialog("", getString(R.string.logging_in));
	}

	@Override
	public void failedLogin(ErrorType errorType, BaseServerEvent event)
	{
		hideProgressDialog();

		switch (errorType) {
			// NO_INTERNET and CONNECTION_TIMEOUT share one path. Both cast the event to
			// NetworkErrorEvent for the retry and feedback dialog.
			case NO_INTERNET:
			case CONNECTION_TIMEOUT:
				showNetworkErrorDialog((NetworkErrorEvent) event);
				break;
			case SERVER_ERROR:
				NetworkErrorEvent errorEvent = (NetworkErrorEvent) event;
				handleServerError(errorEvent);
				Log.d(TAG,"onServerError: "+errorEvent.toString());

				// A server error whose URL ends in "/Api/v3/config.json" is treated as a finished
				// login: result OK, FinalLoginEvent, finish. A server error from any other URL
				// only goes to handleServerError.
				if(errorEvent!=null && errorEvent.getUrl() !=null && errorEvent.getUrl().endsWith("/Api/v3/config.json"))
				{
					setResult(RESULT_OK);
					BusProvider.getInstance().post(new FinalLoginEvent());
					finish();
				}
				break;
			case SERVER_ALERT:
				DialogManager.getInstance().showServerAlertDialog(
						this,
						((ServerAlertEvent) event).getTitle(),
						((ServerAlertEvent) event).getMessage(),
						0,
						"OK");
				break;
			default:
				break;
		}
	}

	@Override
	public void showFormError(Integer messageResId) {
		// The invalid-email message appears inline on the email field; every other message appears
		// as a toast.
		if (messageResId == R.string.invalid_email_text) {
			mEtEmail.setError(getString(messageResId));
		} else {
			showToast(getString(messageResId));
		}
	}

	@Override
	public void successLogin() {
		hideProgressDialog();

		// A token of "nothing" shows a 20-second toast, calls checkLogin and returns before
		// finalizeLogin, so the screen stays open.
		if ("nothing".equals(mPresenter.getLoginData().token)) {
			Utils.showToastWithDuration(this, TOAST_DURATION_IN_MILLIS);
			checkLogin();
			return;
		}
		mPresenter.finalizeLogin();

		// If checkPlayServices returns false the screen stays open; onGcmErrorDialogCancelled
		// later runs the same finishing steps.
		if (FcmHelper.checkPlayServices(this)) {
			FcmHelper.sendTokenToServerSilentlyIfExist(this);
			updateVersionBar();
			setResult(RESULT_OK);
			BusProvider.getInstance().post(new FinalLoginEvent());
			finish();
		}
	}

	@Subscribe
	public void onGcmErrorDialogCancelled(GcmErrorDialogCancelledEvent event)
	{
		Log.d(TAG,"onGcmErrorDialogCancelled");
		updateVersionBar();
		setResult(RESULT_OK);
		BusProvider.getInstance().post(new FinalLoginEvent());
		finish();
	}
	
	private void showHideFocusedEditText()
	{
		// Only the focused field's label is updated; if neither field has focus, nothing changes.
		if (mEtEmail.isFocused())
		{
			mAnimatedEditTextUtils.applyShowHideLogic(mEtEmail, mTvEmail, UserInputFields.EMAIL);
		}
		else if (mEtPassword.isFocused())
		{
			mAnimatedEditTextUtils.applyShowHideLogic(mEtPassword, mTvPassword, UserInputFields.PASSWORD);
		}
	}

	private void findViews()
	{
		mEtEmail = (EditText)findViewById(R.id.et_email);
		mEtPassword = (EditText)findViewById(R.id.et_password);
		mTvEmail = (TextView)findViewById(R.id.tv_email);
		mTvPassword = (TextView)findViewById(R.id.tv_password);
		mBtnRegister = (Button)findViewById(R.id.btnRegister);
		toolbar = (Toolbar)findViewById(R.id.custom_toolbar);
		mBtnLogin = (Button)findViewById(R.id.btn_login);
		mBtnLostPassword = (Button)findViewById(R.id.btn_lost_password);
		// The spinner is looked up inside the toolbar, so the toolbar has to be found first.
		newsTypeSpinner = toolbar.findViewById(R.id.sp_news_type);
	}

	private void setListeners()
	{
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnLostPassword.setOnClickListener(this);
		mEtEmail.setOnFocusChangeListener(this);
		mEtPassword.setOnFocusChangeListener(this);

		mEtEmail.addTextChangedListener(this);
		mEtPassword.addTextChangedListener(this);
	}

	private void setupActionBar()
	{
		setToolbarTitle(getString(R.string.title_activity_playerline_login));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
