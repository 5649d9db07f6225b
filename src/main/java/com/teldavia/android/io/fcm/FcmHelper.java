/*
 * Stores, checks and resends the push registration token, and checks that Google Play Services is
 * usable. saveRegistrationIdInPrefs writes the token together with the current app version code
 * into the private "HomeActivity" preferences. getSavedFcmRegistrationId reads them back and
 * returns an empty string when the token is missing or was stored under a different version code.
 * checkPlayServicesAndSendTokenIfAvailable chains the Play Services check with
 * sendTokenToServerSilentlyIfExist, which passes any usable stored token to PlayerlineService, and
 * a dismissed resolution dialog is reported on the shared event bus.
 */
package com.teldavia.android.io.fcm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.teldavia.android.R;
import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.GcmErrorDialogCancelledEvent;

public class FcmHelper {
    private static final String LOG_TAG = FcmHelper.class.getSimpleName();

    /**
     * Stamping the token with the version code lets getSavedFcmRegistrationId reject it after the
     * version changes; apply updates the in-memory preferences at once and writes to disk
     * asynchronously.
     */
    public static void saveRegistrationIdInPrefs(final Context context, final String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("HomeActivity",
                Context.MODE_PRIVATE);
        final int appVersion = getAppVersion(context);
        Log.i(LOG_TAG, context.getString(R.string.save_reg_id_and_app_version) + appVersion);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Fcm.PROPERTY_REG_ID, regId);
        editor.putInt(Fcm.PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Returns true only when the availability result is SUCCESS. For any other code it returns
     * false and, if the error is user-resolvable, also shows the library's error dialog, which can
     * be closed by back press or by a touch outside.
     */
    public static boolean checkPlayServices(AppCompatActivity activity) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e(LOG_TAG, "Google Play Services not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(resultCode));
            if (apiAvailability.isUserResolvableError(resultCode)) {

                final Dialog alertDialog = apiAvailability.getErrorDialog(activity, resultCode,
                        Fcm.PLAY_SERVICES_RESOLUTION_REQUEST);
                alertDialog.setCancelable(true);
                // A dismiss follows a cancel as well as any other close, so subscribers get
                // GcmErrorDialogCancelledEvent however the dialog goes away.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(LOG_TAG, "Dismissed");
                        BusProvider.getInstance().post(new GcmErrorDialogCancelledEvent());
                    }
                });
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            } else {
                Log.i(LOG_TAG, "This device is not supported.");
            }
            return false;
        }
        Log.d(LOG_TAG, "result code play services:" + resultCode);
        return true;
    }

    /**
     * Uses the same preferences file and keys as saveRegistrationIdInPrefs; an empty string stands
     * for "no usable token".
     */
    public static String getSavedFcmRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("HomeActivity",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(Fcm.PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.e(LOG_TAG, context.getString(R.string.reg_not_found));
            return "";
        }

        // Integer.MIN_VALUE as the default makes a missing version fail the comparison. For
        // example, a token stored under 12 read by version 13 also yields an empty string.
        int registeredVersion = prefs.getInt(Fcm.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, context.getString(R.string.app_version_changed));
            return "";
        }
        return registrationId;
    }

    /**
     * Reads versionCode of the running package; not finding its own package is rethrown as an
     * unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(context.getString(R.string.can_not_get_pack_name) + e);
        }
    }


    /**
     * The token is sent only when Play Services reports success; otherwise nothing is sent and any
     * dialog shown takes over.
     */
    public static void checkPlayServicesAndSendTokenIfAvailable(AppCompatActivity activity) {
        if (FcmHelper.checkPlayServices(activity)) {
            FcmHelper.sendTokenToServerSilentlyIfExist(activity);
        }
    }

    public static void sendTokenToServerSilentlyIfExist(Context context) {
        // getSavedFcmRegistrationId runs up to three times here, and each run re-reads the
        // preferences and the package version; null and true are passed through to
        // PlayerlineService as they are.
        if (FcmHelper.getSavedFcmRegistrationId(context) != null && !FcmHelper.getSavedFcmRegistrationId(context).isEmpty()) {
            PlayerlineService.sendGcmRegisterId(context, FcmHelper.getSavedFcmRegistrationId(context), null, true);
        }
    }

    /**
     * Inner class holding only constants: the preference keys shared by save and read, and the
     * request code given to the error dialog.
     */
    public class Fcm {
        public static final String PROPERTY_REG_ID = "registration_id";
        public static final String PROPERTY_APP_VERSION = "appVersion";

        public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    }
}
