package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX load error: not the real library.
 */
public interface MaxError {

    int getCode();

    String getMessage();

    String getMediatedNetworkErrorMessage();
}
