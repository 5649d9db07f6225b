/*
 * Fills a debug version bar view from stored preferences. It builds a text line with the app
 * version, the OS version and, when logged in, the user id and type. It adds a red server label
 * when the stored endpoint is not the production one, and it sets the visibility of the debug,
 * Crashlytics-disabled and test-case indicators and of the bar itself. The lazily created
 * singleton holds no state, so each updateVersionBar call rereads every preference and can be
 * repeated after any of them change.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.ui.activity.AboutPlayerlineActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

public class AppVersionBarManager {

    private static AppVersionBarManager sInstance;

    public static AppVersionBarManager getsInstance() {
        if (sInstance == null) {
            sInstance = new AppVersionBarManager();
        }
        return sInstance;
    }

    /**
     * Looks up its four child views by id inside versionBar, so the passed view must contain all
     * of them.
     */
    public void updateVersionBar(Context context, View versionBar) {
        TextView tvDebug = versionBar.findViewById(R.id.tv_debug);
        TextView tvTestCases = versionBar.findViewById(R.id.tv_test_cases);
        ImageView ivDebug = versionBar.findViewById(R.id.iv_debug);
        ImageView ivCrashlyticsDisabled = versionBar.findViewById(R.id.iv_crashlytics_disabled);

        StringBuilder text = new StringBuilder();
        // Example: app version "5.1", OS "11", user 42 of type pro gives "5.1 11 42/pro".
        text.append(Utils.getAppVersion(context))
                .append(" ")
                .append(Utils.getOSVersion());

        String isLogin = SharedPreference.getData(context, SharedPreference.ISLOGIN);
        // Login state must equal the exact string "TRUE"; any other casing or value counts as
        // logged out and adds no user part.
        if (isLogin.equals("TRUE")) {
            try {
                String userId = SharedPreference.getData(context, SharedPreference.USER_ID);
                text.append(" ").append(userId);
                String userType = SharedPreference.getData(context, "user_type");
                // The slash and user type are appended only when the stored type is not the string
                // "nothing".
                if (!"nothing".equals(userType)) {
                    text.append("/").append(userType);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The server label below is appended to the TextView itself rather than to this builder,
        // so it can keep its red colour span.
        tvDebug.setText(text.toString());


        String selectedServer = SharedPreference.getData(context, "PREF_APP_ENDPOINT");
        // Any endpoint other than this exact production URL, including a missing one, counts as
        // non-production; the same flag also gates the test-case label further down.
        boolean isProd = "https://www.newsapp.example".equals(selectedServer);
        if (!isProd) {
            text.append(" ");
            Spannable hostSpannable = new SpannableString(Utils.getSelectedServerShortName(SharedPreference.getData(context, "PREF_APP_ENDPOINT")));
            text.append(" ");
            // The red span covers the whole short server name, from index 0 to its length.
            hostSpannable.setSpan(new ForegroundColorSpan(Color.RED), 0, hostSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvDebug.append(" ");
            tvDebug.append(hostSpannable);
        }

        String isDev = SharedPreference.getData(context, "PREF_DEV_OPTIONS");
        if ("true".equals(isDev)) {
            ivDebug.setVisibility(View.VISIBLE);
        } else {
            ivDebug.setVisibility(View.GONE);
        }

        String versionBarEnabled = SharedPreference.getData(context, SharedPreference.ENABLED_VERSION_BAR_OVERLAY);
        // The bar stays visible when the preference is "true" or "nothing" and is hidden for any
        // other value, such as "false".
        if (!"true".equals(versionBarEnabled) && !"nothing".equals(versionBarEnabled)) {
            versionBar.setVisibility(View.GONE);
        } else {
            versionBar.setVisibility(View.VISIBLE);
        }

        if (Utils.disableCrashlytics()) {
            ivCrashlyticsDisabled.setVisibility(View.VISIBLE);
        } else {
            ivCrashlyticsDisabled.setVisibility(View.GONE);
        }

        boolean isTestCasesEnabled = SharedPreference.getBooleanData(context, SharedPreference.IS_TEST_CASES_ENABLED);
        // The test-case label needs both the stored flag and a non-production endpoint.
        if (isTestCasesEnabled && !isProd) {
            tvTestCases.setVisibility(View.VISIBLE);
        } else {
            tvTestCases.setVisibility(View.GONE);
        }


    }

    /**
     * A tap does anything only when developer options are on; the extra marks the version bar as
     * the origin, and FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
     */
    public void handleOnClick(Context context) {
        if ("true".equals(SharedPreference.getData(context, "PREF_DEV_OPTIONS"))) {
            Intent i = new Intent(context, AboutPlayerlineActivity.class);
            i.putExtra("opened_from_version_bar", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
