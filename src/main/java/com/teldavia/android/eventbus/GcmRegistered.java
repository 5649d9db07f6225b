/*
 * Holds the registration id string given to the constructor; there is no setter, so it stays
 * fixed.
 */
package com.teldavia.android.eventbus;

public class GcmRegistered {

    private String mRegistrationId;

    public GcmRegistered(String regId) {
        mRegistrationId = regId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
