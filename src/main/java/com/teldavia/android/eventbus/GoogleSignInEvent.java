/*
 * Carries the GoogleApiClient handed to the constructor. The getter returns that same reference,
 * not a copy, so callers share the live client.
 */
package com.teldavia.android.eventbus;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInEvent {

    private GoogleApiClient googleApiClient;

    public GoogleSignInEvent(GoogleApiClient googleApiClient){
        this.googleApiClient = googleApiClient;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }
}
