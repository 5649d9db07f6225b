/*
 * Loads a user's profile and deletes the current account, reporting both through the view state,
 * and supplies image-loader options for circular avatars. loadProfile and deleteAccount pass the
 * request to model along with this presenter, and outcomes are reported by the subscribed handlers
 * and onConnectionError. A successful load caches the profile data and user. When isMyProfile is
 * set, it also copies the user id and name into shared preferences, so setMyProfile has to be
 * called before the load result arrives. Errors from either request are reported through
 * failedLoadProfile.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.eventbus.UserAccountDeleteEvent;
import com.teldavia.android.eventbus.UserProfileLoaded;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ProfileView;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.SharedPreference;

public class ProfilePresenter extends BasePresenter<ProfileView> {

    private static final String TAG = ProfilePresenter.class.getSimpleName();

    private Context mContext;

    /**
     * Set from a successful load, or from outside through setUser; saveUserDataToSharedPrefs reads
     * it.
     */
    private User mUser;
    private ProfileData mProfileData;
    /**
     * Becomes true only when a load reports success, and is never reset here except through
     * setProfileLoaded.
     */
    private boolean mProfileLoaded;

    /**
     * Decides whether a successful load is copied into shared preferences.
     */
    private boolean mIsMyProfile;

    public ProfilePresenter(Context context) {
        // Kept for deleteAccount and the preference writes; loadProfile takes its own context
        // instead.
        mContext = context;
    }

    public void loadProfile(Context context, String userId) {
        getViewState().startLoadProfile();
        model.loadUserProfile(context, userId, this);
    }

    public void deleteAccount() {
        // Outcome comes through onAccountDeleted on success; errors reach the same handlers as
        // loading and so appear as failedLoadProfile.
        getViewState().showProgress();
        model.deleteUserAccount(mContext, this);
    }

    @Subscribe
    public void onAccountDeleted(UserAccountDeleteEvent event) {
        getViewState().hideProgress();
        getViewState().successAccountDelete();
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public ProfileData getProfileData() {
        return mProfileData;
    }

    public boolean isProfileLoaded() {
        return mProfileLoaded;
    }

    public void setProfileLoaded(boolean isProfileLoaded) {
        mProfileLoaded = isProfileLoaded;
    }

    public boolean isMyProfile() {
        return mIsMyProfile;
    }

    public void setMyProfile(boolean myProfile) {
        mIsMyProfile = myProfile;
    }

    @Override
    public void onConnectionError(Object param, boolean connected, NetworkErrorTypes errorType, String message, NetworkErrorEvent event) {
        super.onConnectionError(param, connected, errorType, message, event);

        getViewState().hideProgress();
        // super runs first, so the view gets the mErrorType value left by the base handling.
        getViewState().failedLoadProfile(mErrorType, event);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent event) {
        Log.d(TAG, "onServerError");
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadProfile(ErrorType.SERVER_ERROR, event);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent alert) {
        Log.d(TAG, "onServerAlert");
        mLastFailedEvent = alert;
        getViewState().hideProgress();
        getViewState().failedLoadProfile(ErrorType.SERVER_ALERT, alert);
    }

    @Subscribe
    public void onUserProfileLoaded(UserProfileLoaded loaded) {
        // Progress is hidden even when the data is missing or not successful; in that case nothing
        // else is reported and the cached state stays as it was.
        getViewState().hideProgress();

        if (loaded.getProfileData() != null && loaded.getProfileData().success) {
            mProfileLoaded = true;

            mProfileData = loaded.getProfileData();
            // Reads the nested user directly, so a successful response is expected to carry data
            // and user.
            mUser = mProfileData.data.user;

            if(isMyProfile()) {
                saveUserDataToSharedPrefs();
            }

            getViewState().successLoadedProfile();

        }
    }

    /**
     * Player avatars are cached on disk and in memory, drawn as circles with a black border whose
     * width comes from a dimension resource, and show the no-image drawable while loading, for
     * empty URIs and on failure.
     */
    public DisplayImageOptions getDisplayOptionsForPlayerImage(Context context) {

        int defaultBorderWidth = context.getResources().getDimensionPixelOffset(R.dimen.user_profile_image_border_width);

        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer(Color.BLACK, defaultBorderWidth))
                .handler(new Handler())
                .build();
    }

    /**
     * Same as the player options except there is no disk cache and the circle has the default
     * displayer with no set border.
     */
    public DisplayImageOptions getDisplayImageOptionsForUserImage() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_user_no_image)
                .showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    /**
     * The id is stored only if it is not "", "nothing" or "0", so those values never overwrite a
     * stored id; the name is stored whenever it is non-null.
     */
    private void saveUserDataToSharedPrefs() {
        // Logs the id already stored before it may be replaced below.
        Log.d(TAG, "userId from prefs: " + SharedPreference.getData(mContext, SharedPreference.USER_ID));
        if (!"".equals(mUser.userId)
                && !"nothing".equals(mUser.userId)
                && !"0".equals(mUser.userId)) {

            SharedPreference.putData(mContext, SharedPreference.USER_ID, mUser.userId);
        }

        if (mUser.name != null) {
            SharedPreference.putData(mContext, SharedPreference.USERNAME, mUser.name);
        }
    }

    public void openPlayerProfile() {
    }

    public void openEditProfile() {
    }

}
