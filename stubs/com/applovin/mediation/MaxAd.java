package com.applovin.mediation;

/**
 * Stand-in for a loaded AppLovin MAX ad: not the real library. The stand-in loader never loads
 * one.
 */
public interface MaxAd {

    String getAdUnitId();
}
