/*
 * Callback reporting a notification id along with its new state, given as a string.
 */
package com.teldavia.android.listener;

public interface NotificationStateChanged {
	public void onNotificationStateChanged(String notificationId, String state);
}
