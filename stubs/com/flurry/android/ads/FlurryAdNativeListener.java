/*
 * Callbacks for a native ad's fetch outcome and later events.
 */
package com.flurry.android.ads;

/**
 * Stand-in for Flurry's native ad listener: not the real library.
 */
public interface FlurryAdNativeListener {

    void onFetched(FlurryAdNative adNative);

    void onError(FlurryAdNative adNative, FlurryAdErrorType adErrorType, int errorCode);

    void onShowFullscreen(FlurryAdNative adNative);

    void onCloseFullscreen(FlurryAdNative adNative);

    void onAppExit(FlurryAdNative adNative);

    void onClicked(FlurryAdNative adNative);

    void onImpressionLogged(FlurryAdNative adNative);

    void onExpanded(FlurryAdNative adNative);

    void onCollapsed(FlurryAdNative adNative);
}
