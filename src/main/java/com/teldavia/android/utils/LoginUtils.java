/*
 * Reports login state by checking whether the stored ISLOGIN preference equals "TRUE",
 * case-sensitive.
 */
package com.teldavia.android.utils;

import android.content.Context;

public class LoginUtils {
    public static boolean isLoggedIn(Context context) {
        return SharedPreference.getData(context,
                SharedPreference.ISLOGIN).equals("TRUE");
    }
}
