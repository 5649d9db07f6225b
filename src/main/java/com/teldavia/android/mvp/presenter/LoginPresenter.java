package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.arellomobile.mvp.InjectViewState;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserLoggedInEvent;
import com.teldavia.android.model.user.LoginData;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LoginView;
import com.teldavia.android.ui.activity.ResetPasswordActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Email and password login. A successful answer is stored as the logged-in Playerline account
 * before the view hears of it, so every screen that logs in through here (login and sign-up) leaves
 * the user logged in.
 */
@InjectViewState
public class LoginPresenter extends BasePresenter<LoginView> {

	private static String TAG = LoginPresenter.class.getSimpleName();

	private Context mContext;

	/**
	 * Null until a successful login event arrives.
	 */
	private LoginData mLoginData = null;

	public LoginPresenter(Context context) {
		mContext = context;
	}

	/**
	 * Empty fields are checked before email format, so a blank form shows only the required-fields
	 * message.
	 */
	public void login(String email, String password) {

		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			getViewState().showFormError(R.string.required_fields);
			return;
		}

		if (!Utils.isEmailValid(email)) {
			getViewState().showFormError(R.string.invalid_email_text);
			return;
		}

		getViewState().startLogin();

		model.login(mContext, email, password, this);
	}

	public void onLostPasswordClick() {
		mContext.startActivity(new Intent(mContext, ResetPasswordActivity.class));
	}

	/**
	 * Ends a login the view has accepted: reports it and reloads the config, which depends on the
	 * member (Pro state).
	 */
	public void finalizeLogin() {
		Map<String, String> eventParameters = new HashMap<>();
		eventParameters.put("id", mLoginData.userId);
		eventParameters.put("method", "Email");
		eventParameters.put("email", mLoginData.email);
		eventParameters.put("username", mLoginData.username);
		new PLTrackingHelper(mContext).trackLogin(eventParameters);

		PlayerlineService.getAppConfig(mContext, this);
	}

	@Override
	public void onConnectionError(Object param, boolean connected, NetworkErrorTypes errorType, String message, NetworkErrorEvent event) {
		super.onConnectionError(param, connected, errorType, message, event);
		getViewState().failedLogin(mErrorType, event);
	}

	@Subscribe
	public void onServerError(NetworkErrorEvent event) {
		Log.d(TAG, "onServerError");
		mLastFailedEvent = event;
		getViewState().failedLogin(ErrorType.SERVER_ERROR, event);
	}

	@Subscribe
	public void onServerAlert(ServerAlertEvent alert) {
		Log.d(TAG, "onServerAlert");
		mLastFailedEvent = alert;
		getViewState().failedLogin(ErrorType.SERVER_ALERT, alert);
	}

	/**
	 * Events without a result (posted after social logins) and unsuccessful results leave the view
	 * unchanged.
	 */
	@Subscribe
	public void onUserLoggedIn(UserLoggedInEvent event) {
		Log.d(TAG, "onUserLoggedIn");
		LoginResult loginResult = event.getLoginResult();
		if (loginResult != null && loginResult.success && loginResult.loginData != null) {
			mLoginData = loginResult.loginData;
			saveUserDataAfterLogin(mLoginData);

			getViewState().successLogin();
		}
	}

	/**
	 * Null until a successful login event arrives.
	 */
	public LoginData getLoginData() {
		return mLoginData;
	}

	private void saveUserDataAfterLogin(LoginData loginData) {
		SharedPreference.putData(mContext, SharedPreference.USER_ID, loginData.userId);
		SharedPreference.putData(mContext, SharedPreference.APPTOKEN, loginData.token);
		SharedPreference.putData(mContext, SharedPreference.USERNAME, loginData.username);
		SharedPreference.putData(mContext, SharedPreference.EMAIL, loginData.email);
		SharedPreference.putData(mContext, SharedPreference.LOGGED_USER_AVATAR, loginData.avatar);
		SharedPreference.putData(mContext, SharedPreference.ISLOGIN, "TRUE");
		// ACCOUNT records which provider produced the stored session.
		SharedPreference.putData(mContext, SharedPreference.ACCOUNT, "PLAYERLINE");
	}
}
