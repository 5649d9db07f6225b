/*
 * Argument-free callback signalling that sending the registration id has finished.
 */
package com.teldavia.android.listener;

public interface GcmRegisterIdSent {

	public void onGcmRegisterIdSent();
}
