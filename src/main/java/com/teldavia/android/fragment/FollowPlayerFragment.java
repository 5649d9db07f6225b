/*
 * Adds a follow/unfollow action to the options menu for the player held in mUserProfile. Choosing
 * it starts a background thread that posts to the add or the delete favorite endpoint, chosen by
 * the profile's isFavorite string. The thread reports back with a code on menuUpdateHandler. On
 * success the handler flips isFavorite, sets the follow-invalidate preference that
 * FavoriteFeedFragment checks in onResume, and invalidates the menu so onPrepareOptionsMenu
 * retitles the action. A failure opens a retry dialog.
 */
package com.teldavia.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.teldavia.android.Constants;
import com.teldavia.android.R;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.model.user.UserProfile;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.SharedPreference;

/**
 * A fragment containing only the follow/unfollow menu.
 */
public class FollowPlayerFragment extends PlayerlineBaseFragment {

    // Request Data
    protected static UserProfile mUserProfile = null;
    /**
     * Both fields are static, so one profile and session id are shared by every instance of this
     * class and its subclasses. Follow actions do nothing while mUserProfile is null.
     */
    protected static String mSessionId = null;

    // Response Codes
    protected static final int DELETED_FAVORITE = 101;
    /**
     * These are the message codes for menuUpdateHandler. PROFILE_REQUEST_FAILED is handled by
     * doing nothing.
     */
    protected static final int ADDED_FAVORITE = 102;
    protected static final int REQUEST_FAILED = 103;
    protected static final int PROFILE_REQUEST_FAILED = 104;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for this fragment's menu callbacks to run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.player_follow, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_follow:
                handleFollowUnfollow();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Setting the follow/unfollow text of the submenu
        if (mUserProfile != null && menu != null && menu.findItem(R.id.action_follow) != null) {
            // isFavorite is compared to the exact string "True"; anything else shows Follow. The
            // Flurry event is logged every time the menu is prepared, not only on a tap.
            if (mUserProfile.data.isFavorite.equals("True")) {
                menu.findItem(R.id.action_follow).setTitle(R.string.bt_unfollow);
                FlurryHelper.logFlurryEvent("UnfollowPlayer", "deleteFavPlayers", "menuItemFollowing");
            } else {
                menu.findItem(R.id.action_follow).setTitle(R.string.bt_follow);
                FlurryHelper.logFlurryEvent("FollowPlayer", "addFavPlayer", "menuItemFollow");


            }
        }
    }

    // Variables
    protected Handler menuUpdateHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The dialog is hidden even when the fragment is detached. The state updates below
            // need an activity for the preferences and for menu invalidation.
            hideProgressDialog();

            if (isAdded() && getActivity() != null) {
                switch (msg.what) {
                    case DELETED_FAVORITE: {
                        // Mirrors the server change locally and marks the favorites feed for
                        // reload on its next resume. It then invalidates the menu so
                        // onPrepareOptionsMenu shows the new title.
                        mUserProfile.data.isFavorite = "False";
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    break;

                    case ADDED_FAVORITE: {
                        mUserProfile.data.isFavorite = "True";
                        SharedPreference.putData(getActivity(), SharedPreference.PREF_FOLLOW_INVALIDATE, "true");
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    break;

                    case REQUEST_FAILED: {
                        // The profile is unchanged after a failure, so retrying repeats the same
                        // add or delete.
                        retryFollowUnfollow();
                    }
                    break;

                    case PROFILE_REQUEST_FAILED:
                        break;
                }
            }
        }
    };

    /**
     * If the user is currently following the player, then the call is made to unfollow the player and vice versa.
     */
    protected void handleFollowUnfollow() {
        // Nothing happens unless checkLogin passes and the profile has been loaded.
        if (checkLogin()) {
            // Making sure the user profile has been loaded
            if (mUserProfile != null) {
                if (mUserProfile.data.isFavorite.equals("True")) {
                    // Perform deletePlayerMethod
                    showProgressDialog("", getString(R.string.unfollow_player));
                    // The HTTP post runs on a new thread. Results come back only as messages to
                    // menuUpdateHandler, which updates the menu and preferences.
                    new Thread() {
                        public void run() {
                            final String url = Constants.buildApiUrl(getActivity(),
                                    "/Api/v3/deletefavplayers.xml");
                            final String playerId = HttpHelper.postData(
                                    SharedPreference.getData(getActivity(), "EMAIL"),
                                    SharedPreference.getData(getActivity(), "APPTOKEN"),
                                    mUserProfile.data.playerId,
                                    url, mSessionId, getActivity());

                            // Any response containing "success" counts as success; any other text
                            // counts as REQUEST_FAILED.
                            if (playerId.contains("success")) {
                                final Message m = new Message();
                                m.what = DELETED_FAVORITE;
                                menuUpdateHandler.sendMessage(m);
                            } else {
                                final Message m = new Message();
                                m.what = REQUEST_FAILED;
                                menuUpdateHandler.sendMessage(m);
                            }
                        }
                    }.start();
                } else {
                    // Perform insertPlayerMethod
                    showProgressDialog("", getString(R.string.follow_player));
                    new Thread() {
                        public void run() {
                            // Same request as the delete branch, but sent to the add endpoint.
                            final String url = Constants.buildApiUrl(getActivity(),
                                    "/Api/v3/addfavplayer.xml");
                            String playerId;
                            playerId = HttpHelper.postData(
                                    SharedPreference.getData(getActivity(), "EMAIL"),
                                    SharedPreference.getData(getActivity(), "APPTOKEN"),
                                    mUserProfile.data.playerId,
                                    url, mSessionId, getActivity());

                            // Checking the response code
                            if (playerId.contains("success")) {
                                final Message m = new Message();
                                m.what = ADDED_FAVORITE;
                                menuUpdateHandler.sendMessage(m);
                            } else {
                                final Message m = new Message();
                                m.what = REQUEST_FAILED;
                                menuUpdateHandler.sendMessage(m);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Retries following a player when it fails
     */
    private void retryFollowUnfollow() {
        hideProgressDialog();
        // mDialog comes from the base fragment and stops a second failure from stacking another
        // dialog while one is open. Both buttons clear it so later failures can show again.
        if (isAdded() && mDialog == null) {
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
            mBuilder.setTitle(R.string.app_name);
            mBuilder.setMessage(R.string.retry_data_load);
            mBuilder.setIcon(android.R.drawable.ic_dialog_info);
            addSendFeedbackButton(mBuilder);
            mBuilder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // handleFollowUnfollow reads isFavorite again, so the same direction is tried
                    // once more.
                    handleFollowUnfollow();
                    dialog.dismiss();
                    mDialog = null;
                }
            });

            mBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    mDialog = null;
                }
            });
            mDialog = mBuilder.create();
            mDialog.show();
        }
    }

}
