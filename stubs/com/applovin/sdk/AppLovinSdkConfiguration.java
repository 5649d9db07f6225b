package com.applovin.sdk;

/**
 * Stand-in for the configuration the AppLovin SDK reports after initializing: not the real
 * library. It carries nothing.
 */
public class AppLovinSdkConfiguration {
}
