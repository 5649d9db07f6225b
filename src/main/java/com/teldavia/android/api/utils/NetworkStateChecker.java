/*
 * Reports whether the device has any network in a connected state, using the per-network API on
 * Lollipop and newer and the older list call before that.
 */
package com.teldavia.android.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkStateChecker {

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline instead of failing.
        if (context == null)
            return false;


        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = conManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                // getNetworkInfo can give null for a network that has since gone away, hence the
                // null check; the first CONNECTED network ends the search.
                networkInfo = conManager.getNetworkInfo(mNetwork);
                // check network is connected.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else { // Older versions
            NetworkInfo[] networks = conManager.getAllNetworkInfo();
            for (NetworkInfo network : networks) {
                // Unlike the newer branch, a network that is still CONNECTING also counts as
                // available here.
                if (network.getState() == NetworkInfo.State.CONNECTED || network.getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }

        return false;
    }
}
