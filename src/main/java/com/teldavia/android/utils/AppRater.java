/*
 * Decides on each app launch whether to ask the user to rate the app, shows a three-button rating
 * dialog, and keeps the prompt's state in the "apprater" shared preferences. app_launched loads a
 * LaunchInfo, which counts this launch, asks it whether the dialog is due, and writes the state
 * back. The dialog's buttons later change that same LaunchInfo and write it again. app_launched
 * must run before showRateDialog, because it fills in the package name and title the dialog uses.
 * Each step of the flow is logged as an analytics event through FlurryHelper.
 */
package com.teldavia.android.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teldavia.android.R;

import java.util.Calendar;

public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 0;
    private static final int DAYS_UNTIL_PROMPT = 7;
    private String APP_TITLE;
    private String APP_PNAME;

    public AppRater() {

    }

    public void app_launched(final Context mContext) {
        APP_PNAME = getPackageName(mContext);
        APP_TITLE = getApplicationName(mContext);
        //the RATER SharedPreferences
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        final LaunchInfo info = new LaunchInfo(prefs);
        // Once dontShow is saved, nothing is written again, so the stored launch count stops
        // growing.
        if (!info.dontShow) {
            if (info.showReviewDialog()) {
                showRateDialog(mContext, info);
            }
            // Dialog.show returns at once, so this commit runs while the dialog is still open and
            // saves the bumped launch and review counts even if no button is ever pressed.
            info.commitLaunchInfo();
        }
    }

    public void showRateDialog(final Context mContext, final LaunchInfo info) {
        // These are changed only in memory here; the commit in app_launched stores them, and the
        // date becomes the start of the seven-day reminder wait.
        info.reviewLaunchCount++;
        info.reviewLaunchDate = System.currentTimeMillis();
        FlurryHelper.logFlurryEvent(FlurryHelper.RATING_POPUP, null, null);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_rating_dialog);
        // Back presses and outside taps don't close the dialog, so the only ways out are the three
        // buttons, each of which saves a choice.
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.rating_title);
        textView.setText(String.format(mContext.getString(R.string.rate_app), APP_TITLE));

        TextView textView1 = (TextView) dialog.findViewById(R.id.rating_message);
        textView1.setText(String.format(mContext.getString(R.string.app_rater_message), APP_TITLE));

        // Rate
        dialog.findViewById(R.id.btnRate).setOnClickListener( new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEvent(FlurryHelper.RATING_RATE_NOW, null, null);
                // Rating ends the prompt for good, because dontShow stops both app_launched and
                // showReviewDialog.
                info.remindLater = false;
                info.dontShow = true;
                info.commitLaunchInfo();

                // dontShow is saved before the store is opened, so if no app handles the market:
                // URI the prompt still won't return; the error is only printed and the dialog
                // closes.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // Later
        dialog.findViewById(R.id.btnLater).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEvent(FlurryHelper.RATING_DELAY, null, null);
                // dontShow stays false, so showReviewDialog offers the dialog again once seven
                // days have passed since reviewLaunchDate.
                info.remindLater = true;
                info.commitLaunchInfo();
                dialog.dismiss();
            }
        });

        // No, thanks
        dialog.findViewById(R.id.btnSkip).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEvent(FlurryHelper.RATING_DECLINE, null, null);
                info.dontShow = true;
                info.remindLater = false;
                info.commitLaunchInfo();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * @param ctx
     * @return the package name
     */
    private static String getPackageName(Context ctx) {
        // Stays null if the package can't be found.
        String pkgName = null;
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            pkgName = info.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    private static String getApplicationName(Context ctx) {
        String appName = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // Any failure, such as a label resource that can't be resolved, leaves the title at
            // its initial value.
            appName = ctx.getResources().getString(info.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Counts calendar days from startDate to endDate, negative when endDate is earlier. It guesses
     * by dividing the millisecond gap by 24 hours, then steps a copy one day at a time until it
     * matches exactly, which corrects for days that aren't 24 hours long. Example: midnight March
     * 9 to midnight March 11 across a 23-hour day gives 47 / 24 = 1; the cursor lands on March 10,
     * before the end, so one step forward yields 2.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
        long endInstant = endDate.getTimeInMillis();
        int presumedDays = (int) ((endInstant - startDate.getTimeInMillis()) / MILLIS_IN_DAY);
        Calendar cursor = (Calendar) startDate.clone();
        cursor.add(Calendar.DAY_OF_YEAR, presumedDays);
        long instant = cursor.getTimeInMillis();
        if (instant == endInstant)
            return presumedDays;
        final int step = instant < endInstant ? 1 : -1;
        do {
            cursor.add(Calendar.DAY_OF_MONTH, step);
            presumedDays += step;
        } while (cursor.getTimeInMillis() != endInstant);
        return presumedDays;
    }

    /**
     * In-memory copy of the saved prompt state; setPreferenceValues loads it and commitLaunchInfo
     * writes every field back.
     */
    static class LaunchInfo {
        private static final String KEY_DONT_SHOW = "dontshowagain";

        private static final String KEY_APP_LAUNCH_COUNT = "app_launch_count";
        private static final String KEY_REVIEW_LAUNCH_COUNT = "review_launch_count";

        private static final String KEY_APP_FIRST_LAUNCH_DATE = "date_firstlaunch";
        private static final String KEY_REVIEW_LAUNCH_DATE = "date_reviewlaunch";

        private static final String KEY_REMIND_LATER = "remind_later";

        private SharedPreferences prefs = null;

        private long DAY_IN_MS = 1000 * 60 * 60 * 24;

        private boolean dontShow = false;
        private long appLaunchCount = 0;
        private long reviewLaunchCount = 0;
        private long appFirstLaunchDate = 0;
        private long reviewLaunchDate = 0;
        private boolean remindLater = false;

        public LaunchInfo(SharedPreferences sharedPrefs) {
            prefs = sharedPrefs;
            setPreferenceValues();
        }

        private void setPreferenceValues() {
            dontShow = prefs.getBoolean(KEY_DONT_SHOW, false);
            // The +1 counts the current launch; it is stored only when commitLaunchInfo runs.
            appLaunchCount = prefs.getLong(KEY_APP_LAUNCH_COUNT, 0) + 1;
            reviewLaunchCount = prefs.getLong(KEY_REVIEW_LAUNCH_COUNT, 0);
            // With no stored date, this launch becomes the first one, and commitLaunchInfo saves
            // it.
            appFirstLaunchDate = prefs.getLong(KEY_APP_FIRST_LAUNCH_DATE, System.currentTimeMillis());
            reviewLaunchDate = prefs.getLong(KEY_REVIEW_LAUNCH_DATE, 0);
            remindLater = prefs.getBoolean(KEY_REMIND_LATER, false);
        }

        public void commitLaunchInfo() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_DONT_SHOW, dontShow);
            editor.putLong(KEY_APP_LAUNCH_COUNT, appLaunchCount);
            editor.putLong(KEY_REVIEW_LAUNCH_COUNT, reviewLaunchCount);
            // A zero date is replaced with the current time before it is written.
            editor.putLong(KEY_APP_FIRST_LAUNCH_DATE, appFirstLaunchDate == 0 ? System
                    .currentTimeMillis() : appFirstLaunchDate);
            editor.putLong(KEY_REVIEW_LAUNCH_DATE, reviewLaunchDate);
            editor.putBoolean(KEY_REMIND_LATER, remindLater);
            // commit writes synchronously and blocks the caller until the values are stored.
            editor.commit();
        }

        public boolean showReviewDialog() {
            boolean shouldShow = false;
            if (!dontShow) {
                // The first prompt needs the dialog never to have been shown and at least one
                // whole day since the first launch. Example: first launch at 9:00 and a relaunch
                // next day at 10:00 gives 25 hours / 24 = 1, so it shows; a relaunch at 8:00 gives
                // 0 and waits.
                if (reviewLaunchCount == 0 && isFirstDayAfterInstall()) {
                    shouldShow = true;
                } else {
                    // Any later prompt comes only after Later was pressed, counted from the last
                    // time the dialog was shown.
                    if (remindLater) {
                        if (getDaysAfterReviewLaunch() >= DAYS_UNTIL_PROMPT) {
                            shouldShow = true;
                        }
                    }
                }
            }
            return shouldShow;
        }

        public boolean isFirstDayAfterInstall() {
            return getDaysAfterInstall() >= 1 ? true : false;
        }

        public long getDaysAfterInstall() {
            return (System.currentTimeMillis() - appFirstLaunchDate) / DAY_IN_MS;
        }

        private long getDaysAfterReviewLaunch() {
            if (reviewLaunchDate != 0) {
                return (System.currentTimeMillis() - reviewLaunchDate) / DAY_IN_MS;
            } else {
                // Zero when the dialog was never shown, which keeps the seven-day check false.
                return 0;
            }
        }
    }
}
