package com.zendesk.sdk.util;

/**
 * Stand-in for the Zendesk SDK's string helpers: not the real library.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
