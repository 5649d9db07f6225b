/*
 * Base fragment for the app's screens that gives subclasses a shared image loader with two ready
 * display option sets, progress dialog and toast helpers, a login check, and network error dialog
 * handling. Between onStart and onStop it is registered on the app event bus, so NetworkErrorEvent
 * posts reach onServerError, which hides any progress dialog and opens a NetworkErrorDialog on the
 * UI thread. The host activity becomes the feedback callback when it is a BaseActionBarActivity,
 * and that reference is dropped on detach. The image placeholders depend on the sport stored in
 * shared preferences and are chosen once the activity exists.
 */
package com.teldavia.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BusProvider;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.ui.MvpAppCompatFragment;
import com.teldavia.android.ui.activity.BaseActionBarActivity;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.LogFileWriter;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.DialogManager;

public abstract class PlayerlineBaseFragment extends MvpAppCompatFragment implements NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {

    public static boolean isNoConnectionDialogShown = false;
    protected static final String TAG = "PlayerlineBaseFragment";

    protected ImageLoader imageLoader;
    protected AlertDialog mDialog;
    protected DisplayImageOptions options, optionsUser;
    protected final static int NO_INTERNET_CONNECTION = 2;
    protected final static int SERVER_ERROR = 3;
    protected final static int CONNECTION_TIMEOUT = 4; //@todo if exists is timeout, is a successful request?
    protected final static int NO_ERROR = 5;
    protected final static int TOKEN_NOTHING = 6;
    protected ProgressDialog progressDialog;
    protected BaseCallbacks baseCallbacks;
    protected NetworkErrorDialog mNetworkErrorDialog;



    /**
     * Feedback hook implemented by the host activity and reached through baseCallbacks.
     */
    public interface BaseCallbacks {
        void onSendFeedback();
    }

    public PlayerlineBaseFragment() {
        // The loader is the library's process-wide singleton, so every fragment shares its caches
        // and configuration.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a BaseActionBarActivity host is cast to BaseCallbacks; with any other host
        // baseCallbacks stays null, so callers must allow for null.
        if (activity instanceof BaseActionBarActivity) {
            baseCallbacks = (BaseCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here keeps the fragment from holding a detached activity.
        baseCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        // Built here rather than in the constructor because the placeholder lookup needs the
        // activity and its resources.
        buildDisplayOptions();
    }


    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
        // Bus subscriptions are live only while the fragment is started, so events posted while it
        // is stopped do not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the progress dialog on pause keeps it from outliving the visible screen.
        hideProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a dialog that is still showing is dismissed and cleared; a hidden one keeps its
        // reference.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
        // Pairs with the register call in onStart; Guava's EventBus throws when an object with
        // subscriber methods is unregistered without being registered, so the two calls must stay
        // balanced.
        BusProvider.getInstance().unregister(this);
    }

    public NetworkErrorDialog getNetworkErrorDialog() {
        return mNetworkErrorDialog;
    }

    protected void showProgressDialog(String title, String message) {
        try {
            // Any dialog already showing is closed first, so progressDialog refers to the one on
            // screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), title, message);
        } catch (final Exception e) {
            // Any failure to show the dialog is logged and swallowed, so callers never see an
            // exception.
            Log.e(TAG, e.getMessage(), e);

        }
    }

    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Errors while dismissing go to the log file instead of propagating, so calls from
            // onPause and event handlers cannot break the screen.
            LogFileWriter.writeToLogFile(getActivity(),
                    "Exception happened while closing dialog: " + e.getMessage());
        }
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private int getUnknownImage() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The stored sport picks the placeholder drawable; the value "nothing" counts as no
            // selection and is mapped to NFL.
            String sportName = SharedPreference.getData(activity, "SPORT_ITEM");
            if (sportName.equals("nothing")) {
                sportName = "NFL";
            }
            // The resource name is built from the lowercased sport, so "NBA" gives
            // unknown_player_nba; getIdentifier returns 0 when no such drawable exists.
            int id = getResources().getIdentifier("unknown_player_" + sportName.toLowerCase(), "drawable",
                    activity.getPackageName());
            return id;
        }
        // Without an activity the NFL placeholder is used.
        return R.drawable.unknown_player_nfl;
    }

    protected void buildDisplayOptions() {
        int drawable = getUnknownImage();
        // Player images use the sport placeholder while loading, for empty URIs and on failure,
        // are cached on disk only, are downsampled by powers of two, are decoded as RGB_565 and
        // are drawn with 4 px rounded corners and no margin.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(4, 0))
                .handler(new Handler())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // User avatars use the same settings with a generic no-image placeholder and are also
        // cached in memory.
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
     * Returns false without prompting when there is no activity or the host is not a
     * BaseActionBarActivity; otherwise a logged-out user is shown the login options and false is
     * returned.
     */
    protected boolean checkLogin() {
        AppCompatActivity context = (AppCompatActivity) getActivity();
        if (context == null || !(context instanceof BaseActionBarActivity)) {
            return false;
        }
        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) context;
        boolean isLoggedIn = baseActionBarActivity.isLoggedIn();
        if (!isLoggedIn) {
            baseActionBarActivity.showLoginOptions();
        }
        return isLoggedIn;
    }


    public void showNetworkErrorDialog(NetworkErrorEvent errorEvent) {
        Log.d(TAG, "displaying error dialog");
        // An error dialog that is already visible is dismissed first, so the new error replaces
        // it.
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.getDialog() != null && mNetworkErrorDialog.getDialog().isShowing()) {
            mNetworkErrorDialog.dismissAllowingStateLoss();
        }
        mNetworkErrorDialog = NetworkErrorDialog.newInstance(this, errorEvent);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(mNetworkErrorDialog, null);
        // Allowing state loss lets the dialog be added after the activity has saved its state, as
        // late errors can arrive then; getActivity must still be non-null here.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected boolean isListItemVisibleAtPosition(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // Both ends are exclusive: with first visible 3 and last visible 8, only positions 4 to 7
        // return true.
        return position > firstVisiblePosition && position < lastVisiblePosition;
    }


    public void onServerAlert(final ServerAlertEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                DialogManager.getInstance();
                DialogManager.showServerAlertDialog(getActivity(), event.getTitle(), event.getMessage(), 0, "OK");
            }
        });
    }

    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        // Bus handlers can run off the main thread, so the dialog work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errors of the config request get no dialog
                if(event == null || event.getUrl() == null || !event.getUrl().endsWith("/Api/v3/config.json")) {
                    // A null event or a null URL still gets the dialog; only URLs ending in the
                    // config path are skipped.
                    hideProgressDialog();
                    showNetworkErrorDialog(event);
                }
            }
        });
    }

}
