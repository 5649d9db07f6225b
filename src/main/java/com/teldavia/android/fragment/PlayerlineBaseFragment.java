/*
 * Base for the app's fragments, holding the status codes that subclasses use as handler Message
 * codes. It binds the host as BaseCallbacks when it is a BaseActionBarActivity and builds
 * Universal Image Loader display options once the activity exists. It also manages a progress
 * dialog and a tracked alert dialog across pause and stop. onCreate relaxes the StrictMode thread
 * policy to permit all, and each start logs a Flurry page view.
 */
package com.teldavia.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.activity.BaseActionBarActivity;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public abstract class PlayerlineBaseFragment extends Fragment {

    protected static final String TAG = PlayerlineBaseFragment.class.getSimpleName();
    protected static final int MSGNEWFEEDITEMINFO = 1;
    protected static final int FEED_LOAD_ERROR = 0x15;
    /**
     * Codes 2–5 are the Message.what values that subclasses such as PlayerNewsFragment post and
     * switch on.
     */
    protected static final int NO_INTERNET_CONNECTION = 2;
    protected static final int SERVER_ERROR = 3;
    protected static final int CONNECTION_TIMEOUT = 4;
    protected static final int NO_ERROR = 5;
    public static boolean isNoConnectionDialogShown = false;
    protected ProgressDialog progressDialog;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsUser;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected BaseCallbacks baseCallbacks;
    /**
     * Alert dialog a subclass shows; onStop or the send-feedback button dismisses it and clears
     * it.
     */
    protected AlertDialog mDialog;

    public interface BaseCallbacks {
        void onSendFeedback();
    }

    public static ArrayList<AlertDialog> dialogs = new ArrayList<AlertDialog>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActionBarActivity){
            // A BaseActionBarActivity host must implement BaseCallbacks or this cast throws
            // ClassCastException; any other host leaves baseCallbacks null.
            baseCallbacks = (BaseCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches an activity the fragment has left.
        baseCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll stops StrictMode from flagging disk or network work on this thread; the
            // policy applies to the whole thread, not only this fragment.
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because getUnknownImage needs the activity and its
        // resources.
        buildDisplayOptions();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected void showProgressDialog(String title, String message) {
        try {
            // Dismisses any earlier dialog so that only one is held in progressDialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), title, message);
        } catch (Exception ex) {
            // Any exception from showing the dialog is logged rather than thrown.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the drawable "unknown_player_" plus the stored sport in lower case, e.g. "NBA"
     * gives unknown_player_nba, with "nothing" treated as NFL. getIdentifier returns 0 when no
     * such drawable exists, and with no activity the NFL drawable is used.
     */
    private int getUnknownImage() {
        int unknownImage;
        Activity act = getActivity();
        if (act != null) {
            String sport = SharedPreference.getData(act, "SPORT_ITEM");
            if (sport.equals("nothing"))
                sport = "NFL";

            sport = sport.toLowerCase();

            unknownImage = getResources().getIdentifier("unknown_player_" + sport, "drawable", act.getPackageName());
        } else {
            unknownImage = R.drawable.unknown_player_nfl;
        }
        return unknownImage;
    }

    protected void buildDisplayOptions() {
        int unknownImage = getUnknownImage();
        // Player photos are cached on disk only, with the sport placeholder for loading, empty URI
        // and failure. Images are downsampled by powers of two and use RGB_565 (2 bytes per pixel
        // instead of 4).
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(unknownImage)
                .showImageForEmptyUri(unknownImage)
                .showImageOnFail(unknownImage)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(4, 0))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // User avatars differ by also caching in memory and by using the generic no-image
        // drawable.
        optionsUser = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(4, 0))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns false when there is no BaseActionBarActivity host. When the user is not logged in it
     * opens the login options and also returns false.
     */
    protected boolean checkLogin() {
        boolean loggedIn = false;
        Activity act = getActivity();
        if (act != null) {
            if (act instanceof BaseActionBarActivity) {
                BaseActionBarActivity fifaActivity = (BaseActionBarActivity) act;
                loggedIn = fifaActivity.isLoggedIn();
                if (!loggedIn) {
                    fifaActivity.showLoginOptions();
                }
            }
        }

        return loggedIn;
    }

    protected void addSendFeedbackButton(AlertDialog.Builder mBuilder) {
        mBuilder.setPositiveButton(R.string.btn_send_feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mDialog is cleared after dismissing so that onStop does not try to dismiss it
                // again.
                dialog.dismiss();
                if (baseCallbacks != null)
                    baseCallbacks.onSendFeedback();

                mDialog = null;
            }
        });
    }
}
