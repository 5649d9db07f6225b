/*
 * Shows an about screen whose toolbar title carries the app name and version, above a tabbed pager
 * of web pages for about, terms and privacy. On test builds, holding a finger on the title for
 * three seconds lets a TapTimer finish and open a dialog. Confirming that dialog stores
 * PREF_DEV_OPTIONS as "true" and raises the page count, so AboutAdapter adds a fourth, dev options
 * tab. mPageCount is the shared state here: onCreate sets it from the stored preference, the
 * dialog raises it, and the adapter reads it as its count. Pausing dismisses the dialog and
 * stopping cancels the timer.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.fragment.DevOptionsFragment;
import com.teldavia.android.fragment.WebviewFragment;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

public class AboutPlayerlineActivity extends DrawerActivity
{
    /**
     * Dev options dialog while it is shown, or null; kept so onPause can dismiss it, and cleared
     * whenever a button closes it.
     */
    private AlertDialog optionsDialog;
    /**
     * Timer for the current press on the title; a new one is made on each press and it is
     * cancelled on release and on stop.
     */
    private TapTimer tapTimer;
    private AboutAdapter mAdapter;
    /**
     * Number of tabs: 3 for about, terms and privacy, 4 once dev options are on. It stays at most
     * 4 because onCreate raises it only once from 3 and the dialog raises it only while below 4.
     */
    private int mPageCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_playerline);

        /** Set custom title & version */
        View customTitle = toolbar.findViewById(R.id.custom_title);

        TextView titleText = (TextView) customTitle.findViewById(R.id.tv_title);
        TextView versionText = (TextView) customTitle.findViewById(R.id.tv_version);

        titleText.setText(getString(R.string.app_name));
        // A leading space and "v" set the version apart from the title text.
        versionText.setText(" v" + Utils.getAppVersion(this));

        customTitle.setVisibility(View.VISIBLE);

        // Dev options can be reached only on test builds; on other builds the pager always has
        // three tabs.
        if (Utils.isTestVersion(this))
        {
            /**
             * Only add dev options page when PREF_DEV_OPTIONS has true as its value
             */
            String devOptions = SharedPreference.getData(this, "PREF_DEV_OPTIONS");

            // A "true" stored by an earlier confirmation shows the dev tab right away, so the
            // count goes from 3 to 4 before the adapter below is built.
            if (devOptions.equals("true"))
            {
                mPageCount++;
            }

            /**
             * Touch listener for only debug mode to enable Dev Options
             * Listens for 3 seconds while finger is down.
             */
            customTitle.setOnTouchListener(new View.OnTouchListener()
            {
                private long touchDown = 0;

                @Override
                public boolean onTouch( View view, MotionEvent event )
                {
                    // Pressing starts a 3000 ms countdown ticking each 1000 ms; if nothing cancels
                    // it first, its onFinish opens the dialog.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (touchDown == 0)
                        {
                            tapTimer = new TapTimer(3 * 1000, 1000);
                            tapTimer.start();
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Lifting the finger cancels the countdown, so a hold shorter than three
                        // seconds shows nothing.
                        if (tapTimer != null) tapTimer.cancel();
                        touchDown = 0;
                    }

                    // Consuming every event, including the down event, makes sure the title also
                    // receives the matching up event that cancels the timer.
                    return true;
                }
            });
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.about_privacy_terms);

        // The adapter reads mPageCount for its count, so the preference check above has to run
        // before this point.
        mAdapter = new AboutAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        PagerSlidingTabStrip slidingTabs = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
        // The tab strip keeps its own copy of the tabs, which is why the dialog notifies it
        // separately when a tab is added.
        slidingTabs.setViewPager(viewPager);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closing the dialog while pausing keeps it from outliving the visible activity; the field
        // is cleared so a later pause skips it.
        if (optionsDialog != null && optionsDialog.isShowing())
        {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancelling here means a hold that began before the activity stopped can no longer open
        // the dialog.
        if (tapTimer != null)
        {
            tapTimer.cancel();
            tapTimer = null;
        }
        FlurryAgent.onEndSession(this);
    }

    // ====================================================================== //

    // Handle the 3 second timer to show the dev options
    private class TapTimer extends CountDownTimer
    {
        public TapTimer( long millisInFuture, long countDownInterval )
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Reached only when the whole three second countdown ends without a cancel, that is,
            // after a full hold.
            devOptionsDialog();
        }

        @Override
        public void onTick( long millisUntilFinished )
        {
        }
    }

    // ====================================================================== //

    /**
     * Dialog that is shown after a long user touch
     * on the title. When the dev_options
     * is selected, the tab is added to the about window.
     */
    private void devOptionsDialog()
    {
        // Build the dialog, then add the buttons, text, and title
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dt_dev_options);
        builder.setMessage(R.string.dm_dev_options);

        // Set buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                // Add the dev option tab, then force tab display to refresh
                SharedPreference.putData(AboutPlayerlineActivity.this, "PREF_DEV_OPTIONS", "true");

                // The dev option tab is added only once
                if (mPageCount < 4)
                {
                    // Both the pager adapter and the tab strip must be told of the new count;
                    // without either call the new page or its tab title would not appear.
                    mPageCount++;
                    mAdapter.notifyDataSetChanged();
                    ((PagerSlidingTabStrip) findViewById(R.id.sliding_tabs)).notifyDataSetChanged();
                }

                // Dismiss the dialog
                dialog.dismiss();
                // Cleared so onPause does not try to dismiss a dialog that is already closed.
                optionsDialog = null;
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
                dialog.dismiss();
                optionsDialog = null;
            }
        });

        // Create and show the AlertDialog
        optionsDialog = builder.create();
        optionsDialog.show();
    }

    // ====================================================================== //

    // Helper class to display the tab for each category
    private class AboutAdapter extends FragmentPagerAdapter
    {
        public AboutAdapter( FragmentManager fm )
        {
            super(fm);
        }

        @Override
        public Fragment getItem( int position )
        {
            // Positions 0 to 2 are web pages given a relative path under EXTRA_URL; position 3 is
            // the dev options page with an empty argument bundle; any other position returns null.
            Fragment fragment = null;
            Bundle args = new Bundle();

            switch (position)
            {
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
                default:
                    break;
            }

            if (fragment != null)
            {
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            // Read straight from the activity's counter, so a change there shows up once
            // notifyDataSetChanged is called.
            return mPageCount;
        }

        @Override
        public CharSequence getPageTitle( int position )
        {
            // Titles follow the same position order as getItem, and any position outside 0 to 3
            // gets an empty title.
            String title = "";
            switch (position)
            {
                case 0:
                    title = getString(R.string.title_about);
                    break;
                case 1:
                    title = getString(R.string.title_tos);
                    break;
                case 2:
                    title = getString(R.string.title_privacy);
                    break;
                case 3:
                    title = getString(R.string.title_dev);
                    break;
                default:
                    title = "";
                    break;
            }

            return title;
        }
    }
}
