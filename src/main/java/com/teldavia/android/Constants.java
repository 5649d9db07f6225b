package com.teldavia.android;

import android.content.Context;

import com.teldavia.android.api.PlayerlineApiUrl;
import com.teldavia.android.utils.SharedPreference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constants {

    private static final Pattern TWITTER_ID = Pattern.compile("(^|\\s)@(\\w+)");

    /**
     * Joins the server chosen by the PREF_APP_ENDPOINT setting ("nothing" means production) with
     * path, as PlayerlineApiUrl.buildApiUrl does but without the test-cases query, since some
     * paths here already carry a query ("/about?type=mobile").
     */
    public static String buildApiUrl(Context context, String path) {
        String endpoint = SharedPreference.getData(context, "PREF_APP_ENDPOINT");

        if ("nothing".equals(endpoint)) {
            endpoint = PlayerlineApiUrl.PRODUCTION;
        }
        return endpoint + path;
    }

    /**
     * For "Injury update @jdoe" gives {"Injury update <a href=...>@jdoe</a>", "jdoe"}: the title as
     * HTML with its first Twitter handle linked, and that handle. Without a handle the title comes
     * back unchanged with a null handle.
     */
    public static String[] linkifyTwitterId(String text) {
        Matcher matcher = TWITTER_ID.matcher(text);
        if (!matcher.find()) {
            return new String[]{text, null};
        }
        String twitterId = matcher.group(2);
        String linked = text.substring(0, matcher.start(2) - 1)
                + "<a href=\"https://twitter.com/" + twitterId + "\">@" + twitterId + "</a>"
                + text.substring(matcher.end(2));
        return new String[]{linked, twitterId};
    }
}
