/*
 * Shows an about screen whose toolbar title joins the app name with "v" and the app version, above
 * a tab strip over a pager of three web pages (about, terms, privacy) and an optional fourth
 * developer-options page. mPageCount is the shared state: the adapter reports it as its count,
 * onCreate raises it when the dev-options preference is already "true", and the dialog's OK button
 * sets it to 4. On test builds, holding the title for three seconds lets TapTimer run out and open
 * that dialog, and lifting the finger first cancels the timer.
 */
package com.teldavia.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.ui.fragment.DevOptionsFragment;
import com.teldavia.android.ui.fragment.WebviewFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class AboutPlayerlineActivity extends DrawerActivity {

    /**
     * Current hold timer: replaced on each press, cancelled on release, and cleared in onStop so
     * it cannot open the dialog after the activity stops.
     */
    private TapTimer tapTimer;
    /**
     * Dialog currently on screen, kept so onPause can dismiss it; null when none is open.
     */
    private AlertDialog optionsDialog;
    /**
     * Number of pages the adapter reports: 3 without developer options and 4 with them, matching
     * positions 0 to 3 in getItem.
     */
    private int mPageCount = 3;
    private AboutAdapter mAdapter;

    /**
     * Counts down once and opens the developer-options dialog if it runs to the end; ticks are
     * ignored, and cancel() stops it before onFinish.
     */
    private class TapTimer extends CountDownTimer {

        public TapTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // CountDownTimer delivers this on the thread that created it, here the UI thread
            // inside the touch listener, so building and showing a dialog is allowed.
            devOptionsDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_playerline);

        Intent intent = getIntent();
        // True when the caller wants the last tab opened first; false when the extra is missing.
        boolean openFromBar = intent.getBooleanExtra("opened_from_version_bar", false);

        View v = toolbar.findViewById(R.id.custom_title);
        TextView tvVersion = (TextView) v.findViewById(R.id.tv_title);
        // A middle ellipsis keeps both the start of the app name and the end of the version
        // visible when the title is too wide.
        tvVersion.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tvVersion.setText(getSpannableTitle());
        v.setVisibility(View.VISIBLE);

        if (Utils.isTestVersion(this)) {
            // The count is raised before the adapter is created, so a stored developer-options
            // page is there from the first layout.
            if (SharedPreference.getData(this, "PREF_DEV_OPTIONS").equals("true")) {
                mPageCount++;
            }
            // Holding the title for a few seconds offers to enable the developer options
            v.setOnTouchListener(new View.OnTouchListener() {
                private long touchDown = 0;

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (touchDown == 0) {
                            // Three seconds in total with one-second ticks; the dialog appears
                            // only if no ACTION_UP arrives before the timer ends.
                            tapTimer = new TapTimer(3000, 1000);
                            tapTimer.start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Releasing before three seconds cancels the pending dialog; the timer is
                        // null if no press has started one.
                        if (tapTimer != null) tapTimer.cancel();
                        touchDown = 0;
                    }
                    // Consuming every event, ACTION_DOWN included, keeps the following ACTION_UP
                    // coming to this listener.
                    return true;
                }
            });
        }
        ViewPager tabsContent = (ViewPager) findViewById(R.id.about_privacy_terms);
        mAdapter = new AboutAdapter(getSupportFragmentManager());
        tabsContent.setAdapter(mAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
        tabs.setViewPager(tabsContent);
        // mPageCount is one past the last index, and ViewPager clamps it to the last page: with 3
        // pages this opens index 2 (privacy), with 4 pages index 3 (developer options).
        if (openFromBar)
            tabsContent.setCurrentItem(mPageCount);
        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        plTrackingHelper.trackContentView("AboutLinks", null);
    }

    /**
     * Builds "<app name> v<version>", with the name sized by title_text_size and the version by
     * version_text_size, each set as a pixel-size span over its whole text.
     */
    private CharSequence getSpannableTitle() {
        int titleSize = getResources().getDimensionPixelSize(R.dimen.title_text_size);
        int versionSize = getResources().getDimensionPixelSize(R.dimen.version_text_size);

        String title = getString(R.string.app_name);
        String version = "v" + Utils.getAppVersion(this);

        SpannableString titleSpannable = new SpannableString(title);
        titleSpannable.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString versionSpannable = new SpannableString(version);
        versionSpannable.setSpan(new AbsoluteSizeSpan(versionSize), 0, version.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // concat keeps each part's size span in the joined result.
        return TextUtils.concat(titleSpannable, " ", versionSpannable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the activity window, and clearing the
        // field makes a later onPause skip it.
        if (null != optionsDialog && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
    }

    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    public void onStop() {
        super.onStop();
        // Stops a pending hold so the dialog cannot open on a stopped activity.
        if (tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
        FlurryAgent.onEndSession(this);
    }

    /**
     * Shows the opt-in dialog. OK stores the developer and log preferences and adds the fourth tab
     * at once; Cancel only closes the dialog.
     */
    private void devOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dt_dev_options);
        builder.setMessage(R.string.dm_dev_options);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreference.putData(AboutPlayerlineActivity.this, "PREF_DEV_OPTIONS", "true");
                SharedPreference.putData(AboutPlayerlineActivity.this, SharedPreference.SHOW_LOGS, "true");
                // Raising the count and notifying the adapter adds position 3
                // (DevOptionsFragment); the tab strip is then rebound to the pager so it draws the
                // new tab.
                mPageCount = 4;
                mAdapter.notifyDataSetChanged();
                ((PagerSlidingTabStrip) findViewById(R.id.sliding_tabs)).setViewPager((ViewPager) findViewById(R.id.about_privacy_terms));
                dialog.dismiss();
                optionsDialog = null;
                // The overlay setting changes to "true" only while it holds "nothing", so any
                // other stored value is kept.
                if ("nothing".equals(
                    SharedPreference.getData(AboutPlayerlineActivity.this, SharedPreference.ENABLED_VERSION_BAR_OVERLAY))) {
                    SharedPreference.putData(AboutPlayerlineActivity.this, SharedPreference.ENABLED_VERSION_BAR_OVERLAY,
                        "true");
                }
                updateVersionBar();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                optionsDialog = null;
            }
        });

        // Stored in optionsDialog so onPause can dismiss it.
        optionsDialog = builder.create();
        optionsDialog.show();
    }

    /**
     * Builds pages by position: 0 to 2 are WebviewFragments given a relative EXTRA_URL path, 3 is
     * DevOptionsFragment, and any other position yields null.
     */
    private class AboutAdapter extends FragmentPagerAdapter {
        public AboutAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (position) {
                case 0:
                    fragment = new WebviewFragment();
                    args.putString("EXTRA_URL", "/about?type=mobile");
                    break;
                case 1:
                    fragment = new WebviewFragment();
                    args.putString("EXTRA_URL", "/tos?type=mobile");
                    break;
                case 2:
                    fragment = new WebviewFragment();
                    args.putString("EXTRA_URL", "/privacy?type=mobile");
                    break;
                case 3:
                    fragment = new DevOptionsFragment();
                    break;
            }
            // Only a created fragment gets the bundle, and DevOptionsFragment receives it empty.
            if (fragment != null)
                fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Read live, so a change to mPageCount takes effect at the next notifyDataSetChanged.
            return mPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_about);
                case 1:
                    return getString(R.string.title_tos);
                case 2:
                    return getString(R.string.title_privacy);
                case 3:
                    return getString(R.string.title_dev);
            }
            // Positions outside 0 to 3 get an empty title.
            return "";
        }
    }
}
