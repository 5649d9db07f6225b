/*
 * Shows a player's profile as one scrolling list: it works out which user to show, fetches that
 * user's data on a background thread, and fills a merged list adapter with rows in a fixed order
 * once the result arrives. initPlayerProfile picks the id and calls loadProfile, which starts
 * PlayerLineInfoThread. The result comes back through UpdateArray, which switches to the UI thread
 * and either shows a network error dialog or appends a header, stats, optional expertise rows and
 * one section per week prediction. The error dialog's retry calls loadProfile again with the same
 * id.
 */
package com.teldavia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.adapter.ProfileExpertsAdapter;
import com.teldavia.android.adapter.WeekPredictionsAdapter;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.model.profile.ProfileData;
import com.teldavia.android.model.profile.Stats;
import com.teldavia.android.model.profile.User;
import com.teldavia.android.model.profile.WeekPrediction;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.view.CircleBitmapDisplayer;
import com.teldavia.android.view.ProgressTextView;

/**
 * This class represents the profile screen.
 */
public class ProfileActivity extends DrawerActivity implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Id handed to PlayerLineInfoThread; set once per intent by initPlayerProfile and reused
     * unchanged by every retry.
     */
    private String mUserId;

    private PlayerLineInfoThread mWorkThread;
    /**
     * Holds every row of the screen as views and sub-adapters, in the order UpdateArray adds them;
     * it is swapped for a fresh one when building fails, so a retry starts from no rows.
     */
    private MergeAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new MergeAdapter();
        // The list view and adapter must exist before the load starts, because UpdateArray
        // inflates rows against mListView and appends them to mAdapter.
        initPlayerProfile();
        setTitle(R.string.profile_nav);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before restarting so the relaunched activity reads its
        // SELECTED_USER_ID extra in initPlayerProfile and loads that profile from scratch.
        setIntent(intent);
        finish();
        startActivity(getIntent());
        highlightLink();
    }

    private void initPlayerProfile() {
        try {
            // An explicit SELECTED_USER_ID extra wins unless it is missing or "0" (the default
            // also used when the key is absent); otherwise the id comes from shared preferences.
            if (getIntent().getExtras() != null
                    && !"0".equals(getIntent().getExtras().getString("SELECTED_USER_ID", "0"))) {
                mUserId = getIntent().getExtras().getString("SELECTED_USER_ID", "0");
            } else if (Utils.hasUserId(this)) {
                // When Utils.hasUserId is true, the stored EMAIL value is what gets sent as the
                // id, not the stored USER_ID.
                mUserId = SharedPreference.getData(this, SharedPreference.EMAIL);
            } else {
                mUserId = SharedPreference.getData(this, SharedPreference.USER_ID);
            }
            loadProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void UpdateArray(final Object feedItems, boolean isMoreItems, final NetworkErrorTypes errorCode,
                            final String errorMessage) {
        // UpdateArray can be called from the worker thread, so all view and adapter changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog shown by loadProfile is hidden first, whatever the outcome.
                hideProgressDialog();
                View v;
                // Codes without a case here only hide the progress dialog and leave the list as it
                // is.
                switch (errorCode) {
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                        break;
                    case SERVER_ERROR:
                        // A server error uses the server's own message when one is given, falling
                        // back to the generic text.
                        showNetworkErrorDialog(errorMessage == null ? getString(R.string.server_error_message) :
                                errorMessage);
                        break;

                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(getString(R.string.retry_data_load));
                        break;
                    case NO_ERROR:
                        try {
                            // On success feedItems must be a ProfileData; any other type throws
                            // ClassCastException, which the catch below does not handle.
                            ProfileData profileData = (ProfileData) feedItems;
                            //Save user id.
                            if (Utils.hasUserId(ProfileActivity.this) && profileData.data != null && profileData
                                    .data.user != null && !"".equals(profileData.data.user.userId) && !"nothing"
                                    .equals(profileData.data.user.userId)) {
                                // The user id from the server is stored only when Utils.hasUserId
                                // is true and the id is neither "" nor "nothing", so the
                                // placeholder value is never saved as a real id.
                                SharedPreference.putData(ProfileActivity.this, SharedPreference.USER_ID,
                                        profileData.data.user.userId);
                            }

                            //Load header.
                            v = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.header_profile_view,
                                    mListView, false);
                            // Row order is fixed: header, "all time stats" separator, stats, then
                            // optional expertise rows, then the week sections.
                            initHeaderView(v, profileData.data.user);
                            mAdapter.addView(v);
                            //Load stats separator.
                            v = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.profile_separator_view,
                                    mListView, false);
                            ((TextView) v.findViewById(R.id.section_title)).setText(R.string.all_time_stats);
                            mAdapter.addView(v);
                            //Load stats header.
                            v = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.profile_stats_view,
                                    mListView, false);
                            initStatsView(v, profileData.data.stats);
                            mAdapter.addView(v);
                            //Put list of expert sports
                            if (profileData.data.playerExpertises != null && profileData.data.playerExpertises.size
                                    () > 0) {
                                //Expert title separator.
                                v = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.profile_separator_view,
                                        mListView, false);
                                ((TextView) v.findViewById(R.id.section_title)).setText(R.string.expert_on);
                                mAdapter.addView(v);
                                ProfileExpertsAdapter adapter = new ProfileExpertsAdapter(ProfileActivity.this,
                                        profileData.data.playerExpertises);
                                mAdapter.addAdapter(adapter);
                            }
                            //Put list of week predictions.
                            if (profileData.data.weekPredictions != null) {
                                // Each week prediction adds its own separator plus an adapter of
                                // players, all sharing the profile owner's image URL; a null user
                                // here throws and lands in the catch below.
                                for (WeekPrediction wP : profileData.data.weekPredictions) {
                                    initWeekPrediction(wP, profileData.data.user.imageUrl);
                                }
                            }
                            // The adapter is set only once all rows are in place. A null field
                            // above throws; the partial rows are dropped and the error dialog
                            // offers a retry.
                            mListView.setAdapter(mAdapter);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            // Rows already appended are thrown away with the old adapter, so a
                            // retry that succeeds does not show them twice.
                            mAdapter = new MergeAdapter();
                            showNetworkErrorDialog(getString(R.string.server_error_message));
                        }
                        break;
                }
            }
        });
    }

    private void showNetworkErrorDialog(String message) {
        NetworkErrorDialog dialog = NetworkErrorDialog.newInstance(this, message);
        // The dialog is shown through the support fragment manager with an empty tag; its retry
        // and feedback buttons come back through onRetryClicked and onSendFeedbackClicked.
        dialog.show(getSupportFragmentManager(), "");
    }

    private void initHeaderView(View view, User user) {
        // Set user id if none is stored yet.
        if (user != null && user.userId != null && !"".equals(user.userId) && SharedPreference.getData(this,
                SharedPreference.USER_ID).equals("nothing")) {
            SharedPreference.putData(this, SharedPreference.USER_ID, user.userId);
        }
        // A null user or a missing view makes this throw; the exception is only printed, so the
        // header may be left partly filled while the rest of the list still builds.
        try {
            // Load user image.
            ImageLoader.getInstance().displayImage(user.imageUrl, (ImageView) view.findViewById(R.id.user_image),
                    getDisplayOptionsForPlayerImage());
            ((TextView) view.findViewById(R.id.user_name)).setText(user.name);
            ((TextView) view.findViewById(R.id.first_last_name)).setText(user.firstName + " " + user.lastName);
            // The location row is hidden entirely when the location is null or empty instead of
            // showing a blank line.
            if (!TextUtils.isEmpty(user.location)) {
                ((TextView) view.findViewById(R.id.location)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.location)).setText(user.location);
            } else {
                ((TextView) view.findViewById(R.id.location)).setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null stats object throws NullPointerException here, which UpdateArray catches, dropping
     * every row and showing the server error dialog.
     */
    private void initStatsView(View view, Stats stats) {
        ((TextView) view.findViewById(R.id.predictions)).setText(String.valueOf(stats.totalPredictions));
        ((TextView) view.findViewById(R.id.last_week_prediction)).setText(String.valueOf(stats.lastWeekPredictions));
        if (!TextUtils.isEmpty(stats.overallAccuracy)) {
            // Every non-digit is stripped to get a number for the progress view: "87%" becomes
            // "87" and is shown as value 87, while "N/A" leaves nothing and the raw text is shown
            // instead.
            String sWithoutPercents = stats.overallAccuracy.replaceAll("\\D+", "");
            if (TextUtils.isEmpty(sWithoutPercents)) {
                ((ProgressTextView) view.findViewById(R.id.percents)).setText(stats.overallAccuracy);
            } else {
                ((ProgressTextView) view.findViewById(R.id.percents)).setValue(Integer.valueOf(sWithoutPercents));
            }
        }
        ((TextView) view.findViewById(R.id.prediction_rating)).setText(stats.predictionRating);
        ((TextView) view.findViewById(R.id.sport)).setText(stats.topSport);
        ((TextView) view.findViewById(R.id.sport_percents)).setText(stats.topSportPercent);
    }

    private void initWeekPrediction(WeekPrediction weekPrediction, String userImageUrl) {
        //Show week-prediction separator.
        View vWeekSeparator = LayoutInflater.from(this).inflate(R.layout.profile_separator_view,
                mListView, false);
        TextView mTvWeekSeparator = (TextView) vWeekSeparator.findViewById(R.id.section_title);
        // The sport name is tinted with the pl_bt_green colour over its full length.
        Spannable sportNameSpannable = new SpannableString(weekPrediction.sportName);
        sportNameSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pl_bt_green)), 0,
                sportNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable predictionWeekSpannable = new SpannableString(String.valueOf(weekPrediction.week));
        // -1 as an ARGB colour int is 0xFFFFFFFF, so the week number is drawn in opaque white.
        predictionWeekSpannable.setSpan(new ForegroundColorSpan(-1), 0, predictionWeekSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title is assembled as sport, week_title, number and predictions_title separated by
        // spaces; for sport "NFL" and week 5 it reads "NFL", the week_title text, "5", then the
        // predictions_title text.
        mTvWeekSeparator.append(sportNameSpannable);
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(getString(R.string.week_title));
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(predictionWeekSpannable);
        mTvWeekSeparator.append(" ");
        mTvWeekSeparator.append(getString(R.string.predictions_title));
        mAdapter.addView(vWeekSeparator);
        // The player rows use the shared options object for player images and rounded options for
        // the owner's image at userImageUrl.
        WeekPredictionsAdapter adapter = new WeekPredictionsAdapter(this, weekPrediction.players, options,
                getDisplayImageOptionsForUserImage(), userImageUrl);
        mAdapter.addAdapter(adapter);
    }

    private DisplayImageOptions getDisplayOptionsForPlayerImage() {
        // The border width is read from a dimension resource in whole pixels, and the image is
        // drawn as a circle with a black border of that width.
        int borderWidth = getResources().getDimensionPixelOffset(R.dimen.user_profile_image_border_width);
        // Images are cached on disk and in memory, the placeholder covers the loading, empty-URL
        // and failure cases, and RGB_565 stores two bytes per pixel with no alpha channel.
        return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading
                (true)
                .showImageOnLoading(R.drawable.ic_user_no_image).showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new CircleBitmapDisplayer(Color.BLACK, borderWidth)).handler(new Handler
                ()).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void loadProfile() {
        // The static flag is shared by every PlayerLineInfoThread; while one is running this call
        // does nothing, not even show the progress dialog.
        if (!PlayerLineInfoThread.allreadyRunning) {
            showProgressDialog(getString(R.string.loading_dialog_header), getString(R.string.loading_profile_msg));
            // The thread gets this activity and the id chosen in initPlayerProfile; UpdateArray
            // hides the dialog shown just above.
            mWorkThread = new PlayerLineInfoThread(this, 13, mUserId);
            mWorkThread.start();
        }
    }

    private DisplayImageOptions getDisplayImageOptionsForUserImage() {
        // Same caching and placeholders as the player options, but with corners rounded by 67
        // pixels instead of a bordered circle.
        return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).resetViewBeforeLoading
                (true)
                .showImageOnLoading(R.drawable.ic_user_no_image).showImageForEmptyUri(R.drawable.ic_user_no_image)
                .showImageOnFail(R.drawable.ic_user_no_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(67)).handler
                        (new Handler()).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onRetryClicked() {
        // A retry reuses mUserId and is skipped just like the first load if a fetch is still
        // running.
        loadProfile();
    }

    @Override
    public void onSendFeedbackClicked() {
        onSendFeedback();
    }
}
