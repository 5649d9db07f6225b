package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

/**
 * Stand-in for the Branch deep-link SDK: not the real library, whose session start calls Branch's
 * server. No network: a session reports, on the main thread, that the launch came from no Branch
 * link.
 */
public class Branch {

    private static Branch sInstance;

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
    }

    public static Branch getAutoInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public static Branch getInstance() {
        return sInstance;
    }

    public boolean initSession(Activity activity, Uri data, final BranchUniversalReferralInitListener callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(null, null, null);
            }
        });
        return true;
    }
}
