/*
 * Callback for a failed user login, carrying a message that describes the failure.
 */
package com.teldavia.android.listener;

public interface LoginFailedListener {
	public void onUserLoginFailed(String message);
}
