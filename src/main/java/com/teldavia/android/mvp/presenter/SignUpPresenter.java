/*
 * Checks the sign-up form locally, sends valid input to model, and reports the outcome to the
 * view. A local failure shows a form error and never reaches startSignUp. After submission, the
 * outcome is reported by onUserRegistered, onServerError, onServerAlert or onConnectionError, each
 * calling failedSignUp or successSignUp. The registration result is kept for getRegisterResult
 * only on success.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserRegisteredEvent;
import com.teldavia.android.model.user.LoginResult;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.SignUpView;
import com.teldavia.android.ui.activity.IPlayerLineView;
import com.teldavia.android.utils.Utils;

public class SignUpPresenter extends BasePresenter<SignUpView> implements IPlayerLineView {

	private static String TAG = SignUpPresenter.class.getSimpleName();

	/**
	 * Stays null until a successful registration is reported.
	 */
	private LoginResult mRegisterResult = null;

	public SignUpPresenter() {}

	public void signUp(Context context, String userName, String email, String password) {

		// Empty fields are checked before the email format: an empty user name with email "bad"
		// shows required_fields, and the email is not checked.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			getViewState().showFormError(R.string.required_fields);
			return;
		}

		if (!Utils.isEmailValid(email)) {
			getViewState().showFormError(R.string.invalid_email_text);
			return;
		}

		getViewState().startSignUp();

		model.signUp(context, userName, email, password, this);
	}

	@Override
	public void onConnectionError(Object param, boolean connected, NetworkErrorTypes errorType, String message, NetworkErrorEvent event) {
		super.onConnectionError(param, connected, errorType, message, event);
		// super runs first, so the view gets the mErrorType value left by the base handling.
		getViewState().failedSignUp(mErrorType, event);
	}

	@Subscribe
	public void onServerError(NetworkErrorEvent event) {
		Log.d(TAG, "onServerError");
		// The failing event is kept in the shared base field before the view is told.
		mLastFailedEvent = event;
		getViewState().failedSignUp(ErrorType.SERVER_ERROR, event);
	}

	@Subscribe
	public void onServerAlert(ServerAlertEvent alert) {
		Log.d(TAG, "onServerAlert");
		mLastFailedEvent = alert;
		getViewState().failedSignUp(ErrorType.SERVER_ALERT, alert);
	}

	/**
	 * The view hears about success here. Null data or success false is reported as a failed sign-up.
	 */
	@Subscribe
	public void onUserRegistered(UserRegisteredEvent event) {
		Log.d(TAG, "onUserRegistered");
		if (event.getRegisteredUserData() != null) {

			if (event.getRegisteredUserData().success) {

				if (event.getRegisteredUserData() != null) {
					// Stored before successSignUp, so the view can read getRegisterResult as soon
					// as it is notified.
					mRegisterResult = event.getRegisteredUserData();

					getViewState().successSignUp();
				} else {
					getViewState().failedSignUp(ErrorType.UNKNOWN_ERROR, null);
				}
			} else {
				getViewState().failedSignUp(ErrorType.UNKNOWN_ERROR, null);
			}
		} else {
			getViewState().failedSignUp(ErrorType.UNKNOWN_ERROR, null);
		}
	}

	public LoginResult getRegisterResult() {
		return mRegisterResult;
	}
}
