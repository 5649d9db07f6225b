/*
 * Callback for a successful user login, passing the resulting LoginData.
 */
package com.teldavia.android.listener;

import com.teldavia.android.model.user.LoginData;

public interface LoginSuccessListener {
	public void onUserLoginSucceed(LoginData loginData);
}
