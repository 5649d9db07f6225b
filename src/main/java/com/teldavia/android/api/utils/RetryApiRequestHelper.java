/*
 * Holds one retry counter and delay shared by all callers. init reads the networking config and
 * fixes the delay, and canRetry compares retries done against the configured count. performRetry
 * reissues the request later through PlayerlineService and counts it, and resetRetriesCount starts
 * the count over. init must run first, since performRetry's callback uses the stored context.
 */
package com.teldavia.android.api.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.model.config.networking.NetworkingConfig;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class RetryApiRequestHelper {

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static RetryApiRequestHelper sInstance;

    private final String TAG = RetryApiRequestHelper.class.getSimpleName();

    private Context mContext;
    private NetworkingConfig mNetworkingConfig;
    private int mRetriesDone;
    /**
     * Computed once in init and reused for every retry, so it does not grow with mRetriesDone.
     */
    private long mDelayInMillis;


    public static RetryApiRequestHelper getInstance() {
        if (sInstance == null)
            sInstance = new RetryApiRequestHelper();
        return sInstance;
    }

    public RetryApiRequestHelper() {
        mRetriesDone = 0;
    }

    public void init(Context context) {
        mContext = context;
        mNetworkingConfig = ConfigManager.getInstance().getNetworkingConfig();
        initDelay();
    }

    public boolean alreadyInitialized() {
        return (mContext != null && mNetworkingConfig != null);
    }


    /* retry_delays_seconds is an ArrayList<Integer>. If the retry count doesn't exceed the number of delays,
    * the first delay is used, otherwise the last one.
    * if no delays is provided, retry will be immediately done
    * */
    private void initDelay() {
        // Example: delays [2,5,10] with 3 retries gives 2 s, so 2000 ms; with 5 retries it gives
        // 10 s. A null config or an empty list leaves 0.
        int delayInSeconds = 0;

        if (mNetworkingConfig != null) {

            if (mNetworkingConfig.getRetryDelaysSeconds() != null && !mNetworkingConfig.getRetryDelaysSeconds().isEmpty()) {
                ArrayList<Integer> delays = mNetworkingConfig.getRetryDelaysSeconds();
                int retryCount = mNetworkingConfig.getRetryCounts();

                if (retryCount <= delays.size()) {
                    delayInSeconds = delays.get(0);
                } else if (retryCount >= delays.size())
                    delayInSeconds = delays.get(delays.size() - 1);
                else
                    delayInSeconds = delays.get(retryCount - 1);
            }

        }


        mDelayInMillis = delayInSeconds * 1000;
    }

    public boolean canRetry() {
        if (mNetworkingConfig != null) {
            int maxRetries = mNetworkingConfig.getRetryCounts();

            // A configured count of zero or less disables retries entirely.
            if (maxRetries < 1)
                return false;


            Log.d(TAG, "Retries done: " + mRetriesDone);
            Log.d(TAG, "Available retries count: " + mNetworkingConfig.getRetryCounts());

            if (mRetriesDone < mNetworkingConfig.getRetryCounts()) {
                Log.d(TAG, "Can retry, left " + String.valueOf(mNetworkingConfig.getRetryCounts() - mRetriesDone) + " retries");
                return true;
            } else {
                Log.d(TAG, "No retries left");
            }

        }

        return false;
    }


    public void performRetry(final Intent requestDataToRetry) {

        // The Handler binds to the calling thread's Looper, so performRetry must be called on a
        // thread that has one, such as the main thread.
        Handler retryDelayHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d(TAG, "Retrying operation: " + requestDataToRetry.getIntExtra("api_operation", 0) + " after " + mDelayInMillis / 1000 + "s delay.");

                PlayerlineService.performApiRequest(mContext, requestDataToRetry);


                return true;
            }
        });

        // The message only triggers the callback, and its what value of 0 is never read.
        retryDelayHandler.sendEmptyMessageDelayed(0, mDelayInMillis);


        // The count rises when the retry is scheduled, not when it runs, so canRetry already
        // counts pending retries.
        mRetriesDone++;


    }

    public void resetRetriesCount() {
        // Clears only the count; the context, config and delay from init stay as they were.
        mRetriesDone = 0;
    }


}
