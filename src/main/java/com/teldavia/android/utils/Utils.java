/*
 * Collects static helpers shared across the app: date and time formatting, device and app
 * identification, launching app screens and external apps, clipboard, location and Play Services
 * checks, bitmap cropping, and price parsing. Most methods are independent and stateless. Several
 * of them read stored values through SharedPreference, which treats the string "nothing" as unset.
 * The elapsed-time and device-time helpers share one timezone conversion, getTimeRelativeToDevice.
 * openNewsViewPager hands its news list to the news screen through the ViewPagerItemsHolder
 * singleton rather than through the Intent.
 */
package com.teldavia.android.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldavia.android.model.NewsListItem;
import com.teldavia.android.ui.activity.NewsItemActivity;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.ui.activity.ProfileActivity;
import com.teldavia.android.ui.adapter.NewsItemPagerAdapter;
import com.teldavia.android.utils.ads.PLAdsItem;
import com.teldavia.android.utils.managers.LogManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class Utils {
    public static final String TAG = "Utils";
    public static final String FROM_ACTIVITY_KEY = "FROM_ACTIVITY";

    // time data in milliseconds
    private static final int SECOND = 1000;
    /**
     * Each unit is built from the one below it, so DAY is 86,400,000 ms, which still fits in an
     * int.
     */
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    static TimeZone tz;

    /**
     * A null input returns null, and text that does not match the input pattern throws
     * ParseException. The output carries the month name, the day with an English ordinal suffix,
     * and a 12-hour time.
     */
    public static String getFormattedTime(String input) throws ParseException,
            NullPointerException {
        if (input != null) { // check that there is a datetime to parse
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat transformed = new SimpleDateFormat(
                    "MMMM d'__' hh:mm aa");

            Date date = sdf.parse(input);
            String output = transformed.format(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int day = cal.get(Calendar.DAY_OF_MONTH);
            // The teens are excluded from the matching suffixes. So 22 gives "nd", but 12 falls to
            // "th"; likewise 1 gives "st", but 11 gives "th".
            int lastDigit = day % 10;

            // format with correct text for day of the month
            if (lastDigit == 1 && day != 11) {
                output = output.replaceAll("__", "st");
            } else if (lastDigit == 2 && day != 12) {
                output = output.replaceAll("__", "nd");
            } else if (lastDigit == 3 && day != 13) {
                output = output.replaceAll("__", "rd");
            } else {
                output = output.replaceAll("__", "th");
            }
            return output;
        } else {
            return null;
        }
    }

    /**
     * Turns MM/dd/yy text into a short month-and-day string. A null or unparseable input is logged
     * and returned as it came in.
     */
    public static String getMMMDD(String mmslashDDslashYY) {
        String output;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
            SimpleDateFormat transformed = new SimpleDateFormat("MMM dd");
            Date date = sdf.parse(mmslashDDslashYY);
            output = transformed.format(date);
        } catch (ParseException e) {
            output = mmslashDDslashYY;
            LogManager.d(TAG, "## --> " + e);
        } catch (NullPointerException e) {
            LogManager.d(TAG, "## --> " + e);
            output = mmslashDDslashYY;
        }
        return output;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE + "";
    }

    public static String getAppVersion(Context ctx) {
        String version = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (NullPointerException e) {
            LogManager.e(TAG, "## --> " + e);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.e(TAG, "## --> " + e);
        }
        // The result stays "" when the package lookup fails.
        return version;
    }

    /**
     * Checks if user using beta version (version name with more than three parts)
     */
    public static boolean isTestVersion(Context context) {
        String appVersion = getAppVersion(context);
        String[] splitVersion = appVersion.split("\\.");
        boolean isTest = (splitVersion != null && splitVersion.length > 3);
        return isTest;
    }

    /**
     * Shows the shifted instant in the device's default zone with the same pattern used for
     * parsing.
     */
    public static String getDeviceTime(String userTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(getTimeRelativeToDevice(userTime));
    }

    /**
     * Shifts a wall-clock time given in the Los Angeles zone so that it reads the same instant in
     * device-local time, and returns epoch milliseconds. A null input gives 0. If parsing fails,
     * startCal keeps the current time, and the same shifts are still applied to it.
     */
    public static long getTimeRelativeToDevice(String userTime) {
        if (userTime == null) return 0;
        tz = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone userTZ = TimeZone.getTimeZone("America/Los_Angeles");
        TimeZone deviceTZ = TimeZone.getDefault();
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeZone(userTZ);

        try {
            // sdf has the device's default zone, so the text is first read as device-local time.
            // The steps below add the difference between the two zones.
            Date date = sdf.parse(userTime);
            startCal.setTime(date);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        //remove user timezone offset
        startCal.add(Calendar.MILLISECOND, userTZ.getRawOffset() * (-1));

        //remove daylight from user timezone
        if (userTZ.inDaylightTime(startCal.getTime())) {
            // startCal's zone is userTZ here, so these are the Los Angeles daylight savings. It is
            // tested on the already-shifted instant.
            startCal.add(Calendar.MILLISECOND, startCal.getTimeZone()
                    .getDSTSavings() * (-1));
        }

        //add device timezone offset
        startCal.add(Calendar.MILLISECOND, deviceTZ.getRawOffset());

        //add daylight devicetime
        if (deviceTZ.inDaylightTime(startCal.getTime())) {
            // Device daylight time is tested after the raw offset is added, so the check sees the
            // near-final instant.
            startCal.add(Calendar.MILLISECOND, deviceTZ.getDSTSavings()
                    * (1));
        }

        Log.i(TAG, "Device real time = " + sdf.format(startCal.getTimeInMillis()));

        return startCal.getTimeInMillis();

    }

    /**
     * Joins the app version, OS release, and build model, brand and manufacturer into one
     * identifying string.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "Android: " + "Playerline" + " " +
                getAppVersion(context) + " on " + getOSVersion() +
                " Device: " + android.os.Build.MODEL + " Brand: " +
                android.os.Build.BRAND + " Manufacturer:" +
                android.os.Build.MANUFACTURER;

        Log.d(TAG, "UserAgent: " + userAgent);

        return userAgent;
    }

    /**
     * Prints only the largest nonzero unit of the gap between the device-relative time and now.
     * For example, a gap of 1 h 30 min gives "1 hour ago", because the minutes are never printed.
     * With the standard period type, weeks absorb days, so "days" stays below 7. A time in the
     * future has no positive field and gives "just now". A null input becomes epoch 0, so it
     * prints in years.
     */
    public static String getFormattedElapsedTimePeriod(String userTime) {
        Date date = Calendar.getInstance().getTime();

        long dateTimeInLongS = getTimeRelativeToDevice(userTime);
        Period period = new Period(dateTimeInLongS, date.getTime());

        PeriodFormatter formatter;
        if (period.getYears() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendYears()
                    .appendSuffix(
                            period.getYears() == 1 ? " year ago" : " years ago")
                    .printZeroNever().toFormatter();
        } else if (period.getMonths() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendMonths()
                    .appendSuffix(
                            period.getMonths() == 1 ? " month ago"
                                    : " months ago").printZeroNever()
                    .toFormatter();
        } else if (period.getWeeks() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendWeeks()
                    .appendSuffix(
                            period.getWeeks() == 1 ? " week ago" : " weeks ago")
                    .printZeroNever().toFormatter();
        } else if (period.getDays() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendDays()
                    .appendSuffix(
                            period.getDays() == 1 ? " day ago" : " days ago")
                    .printZeroNever().toFormatter();
        } else if (period.getHours() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendHours()
                    .appendSuffix(
                            period.getHours() == 1 ? " hour ago" : " hours ago")
                    .printZeroNever().toFormatter();
        } else if (period.getMinutes() > 0) {
            formatter = new PeriodFormatterBuilder()
                    .appendMinutes()
                    .appendSuffix(
                            period.getMinutes() == 1 ? " minute ago"
                                    : " minutes ago").printZeroNever()
                    .toFormatter();
        } else if (period.getSeconds() > 5) {
            formatter = new PeriodFormatterBuilder().appendSeconds()
                    .appendSuffix(" seconds ago").printZeroNever()
                    .toFormatter();
        } else {
            return "just now";
        }

        String timeElapsed = formatter.print(period);
        Log.d(TAG, "time elapsed: " + timeElapsed);
        return timeElapsed;
    }

    public static String getDeviceId(Context context) {

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * True unless the stored user id is "nothing" or empty. A null stored value also counts as
     * present.
     */
    public static boolean hasUserId(Context context) {
        String user_id = SharedPreference.getData(context, SharedPreference.USER_ID);
        return !("nothing".equals(user_id)) && !("".equals(user_id));
    }

    /**
     * Opens the profile screen. When id matches the stored user id, it also flags that the user's
     * own profile is opening. A null id throws NullPointerException at the equals call.
     */
    public static void openUserProfile(Context context, String id) {
        Intent intent = new Intent(context, ProfileActivity.class);
        String user_id = SharedPreference.getData(context, SharedPreference.USER_ID);
        if (id.equals(user_id)) {
            intent.putExtra("is_opening_my_profile", true);
        }
        intent.putExtra("SELECTED_USER_ID", id);
        context.startActivity(intent);
    }

    public static void openUserProfile(Context context, String player_id, String player_name, String player_image_url) {
        Intent intent = new Intent(context, PlayerProfileItemActivity.class);
        // 2 is the value this path sends under FROM_ACTIVITY_KEY. The image URL travels under the
        // "arg_referer" key.
        intent.putExtra(FROM_ACTIVITY_KEY, 2);
        intent.putExtra("SELECTED_PLAYER_ITEM", player_id);
        intent.putExtra("SELECTED_PLAYER_NAME", player_name);
        intent.putExtra("arg_referer", player_image_url);
        context.startActivity(intent);
    }

    /**
     * Opens the news pager on a player's news and selects a news item by its id. The list itself
     * is not put in the Intent. It is stored in the ViewPagerItemsHolder singleton for the opened
     * screen to read.
     */
    public static void openNewsViewPager(Context context, ArrayList<NewsListItem> newsListItems, String playerId, String selectedNewsItemId, String commentId, boolean loadNextPage) {
        // Clears any pending deep-link news item id, so the explicitly selected item is used
        // instead.
        SharedPreference.putData(context, SharedPreference.DEEP_LINKING_NEWS_ITEM_ID, null);

        Intent intent = new Intent(context, NewsItemActivity.class);
        intent.putExtra("NEWS_ITEM_INDEX", 0);
        intent.putExtra("EXTRA_NEWS_FOR", NewsItemPagerAdapter.PLAYER_NEWS);
        intent.putExtra("EXTRA_PAGE_NUMBER", 0);
        intent.putExtra("EXTRA_PLAYER_ID", playerId);
        intent.putExtra("opened_from_news_item", true);
        intent.putExtra("need_pagination", false);
        intent.putExtra("arg_comment_id", commentId);
        intent.putExtra("arg_load_next_page", loadNextPage);
        // Long.parseLong throws NumberFormatException for a null or non-numeric id. That happens
        // before the list is stored or the activity starts.
        intent.putExtra("selected_news_item_id", Long.parseLong(selectedNewsItemId));
        ViewPagerItemsHolder.getInstance().addNewsListItems(newsListItems);
        context.startActivity(intent);
    }

    /**
     * For example, manufacturer "abc" with model "abc X1" gives "Abc X1". With model "Z 5", it
     * gives "Abc_Z_5", with spaces replaced only in the second form.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer).replace(" ", "_") + "_" + model.replace(" ", "_");
        }
    }


    /**
     * A null or empty input gives "". Only the first character is changed.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @SuppressLint("NewApi")
    public static String getStringFromBundle(Bundle bundle, String key,
                                             String defaultValue) {

        // Bundle.getString(key, defaultValue) is only available from API 12
        if (Build.VERSION.SDK_INT < 12) {
            String s = bundle.getString(key);
            return s != null ? s : defaultValue;
        } else {
            return bundle.getString(key, defaultValue);
        }
    }

    /**
     * Maps a known server base URL to its short name, and gives "" for any other URL. A null
     * argument throws NullPointerException, because switch on a String calls hashCode.
     */
    public static String getSelectedServerShortName(String selectedServerUrl) {
        String result = "";
        switch (selectedServerUrl) {
            case "https://www.prod-server.example":
                result = "prod";
                break;

            case "https://www.dev-server.example":
                result = "dev";
                break;

            case "https://www.staging-server.example":
                result = "staging";
                break;
        }
        return result;
    }

    public static String getLinkifiedString(String url, String content) {
        // The href value is not quoted, and a trailing space follows the closing tag.
        return "<a href=" + url + ">" + content + "</a> ";
    }

    /**
     * Copy text to clipboard
     */
    public static void copyToClipboard(Context context, String textToCopy) {
        if (Build.VERSION.SDK_INT < 11) {
            @SuppressWarnings("deprecation")
            ClipboardManager copyLink = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyLink.setText(textToCopy);
        } else {
            android.content.ClipboardManager copyLink = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is also used as the clip's label.
            ClipData clip = ClipData.newPlainText(textToCopy, textToCopy);
            copyLink.setPrimaryClip(clip);
        }
    }

    /**
     * True only when the stored app token is the "nothing" marker.
     */
    public static boolean isTokenNothing(Context context) {
        return "nothing".equals(SharedPreference.getData(context, SharedPreference.APPTOKEN));
    }

    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Names the file "photo_" plus the Unix time in seconds. createTempFile then adds its own
     * unique digits before ".jpg". It tries the public Pictures directory first and DCIM second.
     * An IOException from the second attempt reaches the caller.
     */
    public static File createTempPhotoFile() throws IOException {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String imageFileName = "photo_" + timeStamp;

        File image = null;

        try {
            image = File.createTempFile(imageFileName, ".jpg",
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            e.printStackTrace();
            image = File.createTempFile(imageFileName, ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        }

        return image;
    }

    /**
     * On failure, it logs the reason and, when the user can resolve the error, shows the Play
     * Services dialog with request code 1. It returns false in every non-SUCCESS case.
     */
    public static boolean isGooglePlayServicesAvailable(AppCompatActivity appCompatActivity) {
        final int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appCompatActivity);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                Log.e(TAG, "Google Play Services not available: " +
                        GoogleApiAvailability.getInstance().getErrorString(googlePlayServicesCheck));
                if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesCheck)) {
                    final Dialog dialog =
                            GoogleApiAvailability.getInstance().getErrorDialog(appCompatActivity, googlePlayServicesCheck, 1);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Starts as OFF, so a missing LOCATION_MODE setting reads as location disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, any non-empty allowed-providers list counts as enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Uses the system display density, and the cast truncates toward zero. For example, 10 dp at
     * density 2.625 is 26.25, which gives 26 px.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Reads the text as UTC. If parsing fails, the current time created above is returned.
     */
    public static Date stringToDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = new Date();
        try {
            value = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the largest key, but never less than 0. An empty map, or one with only negative
     * keys, gives 0.
     */
    public static int getGreaterInternalAdIndex(HashMap<Integer, PLAdsItem> adsList) {
        int greater = 0;
        Iterator it = adsList.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pairs = (HashMap.Entry) it.next();
            Integer ad = (Integer) pairs.getKey();
            if (greater < ad) {
                greater = ad;
            }
        }
        return greater;
    }

    /**
     * The string must be epoch milliseconds, or Long.parseLong throws NumberFormatException. The
     * result uses the device's default zone.
     */
    public static String getDateStrFromTimestamp(String timeStamp) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date netDate = (new Date(Long.parseLong(timeStamp)));
        String formattedDate = formatter.format(netDate);
        return formattedDate;
    }

    /**
     * A null list gives an empty list. Pair order maps to name and then value.
     */
    public static List<BasicNameValuePair> getConvertedParams(List<Pair<String, String>> params) {
        List<BasicNameValuePair> basicList = new ArrayList<BasicNameValuePair>();
        if (params != null) {
            for (Pair<String, String> yourSutff : params) {
                basicList.add(new BasicNameValuePair(yourSutff.first, yourSutff.second));
            }
        }

        return basicList;
    }

    /**
     * A single LENGTH_LONG toast lasts only a few seconds. Re-showing it on every 1000 ms tick
     * keeps it visible for about delay milliseconds, and onFinish hides it.
     */
    public static void showToastWithDuration(Context context, int delay) {
        final Toast mToastToShow = Toast.makeText(context, "Oops. Something went wrong. Please, login again.", Toast.LENGTH_LONG);
        // Set the countdown to display the toast
        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(delay, 1000) {
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            public void onFinish() {
                mToastToShow.cancel();
            }
        };

        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }

    public static boolean isXml(String string) {
        return string != null && string.trim().length() > 0 && string.trim().startsWith("<?xml");
    }

    /**
     * Breaks the time since savedTimeInMillis into days, hours, minutes and seconds. Each unit is
     * written only when the remainder is strictly greater than it. For example, 90,061,000 ms
     * gives "1 days 1 hours 1 minutes  ago": the last 1,000 ms equals SECOND, so it is not
     * written. Units are always plural, a double space comes before "ago", and exactly one day
     * prints as "24 hours".
     */
    public static String getTimeInReadableFormatLeftFromMillis(long savedTimeInMillis) {
        long passedTime = System.currentTimeMillis() - savedTimeInMillis;
        StringBuffer text = new StringBuffer("");
        if (passedTime > DAY) {
            text.append(passedTime / DAY).append(" days ");
            passedTime %= DAY;
        }
        if (passedTime > HOUR) {
            text.append(passedTime / HOUR).append(" hours ");
            passedTime %= HOUR;
        }
        if (passedTime > MINUTE) {
            text.append(passedTime / MINUTE).append(" minutes ");
            passedTime %= MINUTE;
        }
        if (passedTime > SECOND) {
            text.append(passedTime / SECOND).append(" seconds ");
        }
        text.append(" ago");

        return text.toString();
    }

    /**
     * Whole days elapsed, or 0 when at most one day has passed or the time is in the future.
     */
    public static long getDaysLeftFromDate(long savedInMillis) {
        long passedTime = System.currentTimeMillis() - savedInMillis;
        return (passedTime > DAY) ? (passedTime / DAY) : 0;
    }

    /**
     * Draws an opaque oval, then draws the bitmap with SRC_IN, so only pixels inside the oval
     * survive. The paint color only supplies alpha. A non-square input gives an ellipse.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not draw or reuse it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * Formats with a caller-supplied SimpleDateFormat pattern in the device's default zone.
     */
    public static String getDate(long timeInMillis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return formatter.format(calendar.getTime());

    }

    /**
     * True only on the single device whose build serial matches this constant.
     */
    public static boolean disableCrashlytics() {
        if ("01eb8c8c0ba9c439".equals(Build.SERIAL)) {
            return true;
        }

        return false;
    }

    /**
     * Opens the app's store page through the market: scheme. If no app handles that scheme, a
     * short toast is shown instead.
     */
    public static void goToMainAppInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.teldavia.android")));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(
                    context,
                    "Sorry, there were no apps that could handle this request.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RGB_565 uses half the memory of ARGB_8888 but drops alpha. new Handler() binds to the
     * calling thread's Looper, so call this from a thread that has one, such as the main thread.
     */
    public static DisplayImageOptions getDisplayImageOptionsForNewsSourceLogo() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .resetViewBeforeLoading(true).handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Returns the position of the first digit; for example, "ab3c" gives 2. With no digit, find
     * fails, and start(1) throws IllegalStateException.
     */
    public static int getFirstDigitIndex(String line) {
        int index = 0;

        Pattern pattern = Pattern.compile("^\\D*(\\d)");
        Matcher matcher = pattern.matcher(line);
        matcher.find();
        index = matcher.start(1);

        return index;
    }

    /**
     * Parse price string and return pair with amount double and currency symbol
     */
    public static Pair<Double, String> extarctPairPrice(String price) {
        String currency = "";
        double amount = 0;
        boolean containsDollar = price.contains("$");

        if (containsDollar) {
            price = price.replace("$", "");
            currency = "$";
            amount = Double.parseDouble(price.replaceAll(",", "."));
        } else {

            String[] separated = price.split("\\s+");

            try {
                String amountS = separated[0].replaceAll(",", ".");
                amount = Double.parseDouble(amountS);
                currency = separated[1];
            } catch (Exception ex) {

                // This fallback handles a currency symbol before the amount: "€ 12,50" fails the
                // first parse, then gives (12.5, "€"). For "5", the first try sets 5.0 before the
                // missing second token throws, so the result is (5.0, "").
                try {
                    String amountS = separated[1].replaceAll(",", ".");
                    amount = Double.parseDouble(amountS);
                    currency = separated[0];
                } catch (Exception ex2) {
                }

            }
        }

        return Pair.create(amount, currency);
    }


    /**
     * Opens url in the browser
     */
    public static void openUrlInBrowser(Context context, String url) {
        // A null context or url makes this a no-op.
        if (context == null || url == null) return;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        context.startActivity(browserIntent);
    }

}
