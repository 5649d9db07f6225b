/*
 * Networking settings read from JSON: a timeout and a long timeout in seconds, a retry count, and
 * a list of retry delays in seconds. Values come from the full constructor, from the no-arg
 * constructor with defaults, or from the setters after creation.
 */
package com.teldavia.android.model.config.networking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NetworkingConfig {

    /**
     * Timeout in seconds, mapped from "timeout_after_s".
     */
    @SerializedName("timeout_after_s")
    private int timeoutAfterSeconds;
    /**
     * Second timeout in seconds from "long_timeout_after_s"; which calls use it is left to
     * callers.
     */
    @SerializedName("long_timeout_after_s")
    private int longTimeoutAfterSeconds;
    @SerializedName("retry_c")
    private int retryCounts;
    /**
     * Nothing here ties the list's length to retryCounts. For example, retryCounts 3 with delays
     * [1, 2] gives no delay for the third retry.
     */
    @SerializedName("retry_delays_s")
    private ArrayList<Integer> retryDelaysSeconds;

    public NetworkingConfig(int timeoutAfterSeconds, int longTimeoutAfterSeconds, int retryCounts,
                            ArrayList<Integer> retryDelaysSeconds) {
        this.timeoutAfterSeconds = timeoutAfterSeconds;
        this.longTimeoutAfterSeconds = longTimeoutAfterSeconds;
        this.retryCounts = retryCounts;
        this.retryDelaysSeconds = retryDelaysSeconds;
    }

    /**
     * Leaves the three ints at 0 and retryDelaysSeconds null. Gson uses this constructor, so any
     * absent key keeps these values.
     */
    public NetworkingConfig() {

    }

    public int getTimeoutAfterSeconds() {
        return timeoutAfterSeconds;
    }

    public void setTimeoutAfterSeconds(int timeoutAfterSeconds) {
        this.timeoutAfterSeconds = timeoutAfterSeconds;
    }

    public int getLongTimeoutAfterSeconds() {
        return longTimeoutAfterSeconds;
    }

    public void setLongTimeoutAfterSeconds(int longTimeoutAfterSeconds) {
        this.longTimeoutAfterSeconds = longTimeoutAfterSeconds;
    }

    public int getRetryCounts() {
        return retryCounts;
    }

    public void setRetryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
    }

    /**
     * Returns the stored list itself, so a caller's edits are seen by every holder of this config.
     */
    public ArrayList<Integer> getRetryDelaysSeconds() {
        return retryDelaysSeconds;
    }

    public void setRetryDelaysSeconds(ArrayList<Integer> retryDelaysSeconds) {
        this.retryDelaysSeconds = retryDelaysSeconds;
    }
}
