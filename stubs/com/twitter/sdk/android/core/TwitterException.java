package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's error (see Twitter): not the real library.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
