/*
 * Callback reporting a notification on/off status together with the id of its source.
 */
package com.teldavia.android.listener;

public interface EnableDisableNotification {
	public void onEnabledDisabledNotifications(boolean status, String sourceId);
}
