/*
 * Builds a navigation drawer around every subclass screen and routes drawer taps to other
 * activities or to news feed fragments. setContentView wraps the subclass layout inside the drawer
 * layout, wires the header links and the toggle, then fills the drawer list through DrawerAdapter.
 * The lifecycle methods rely on the drawer toggle and adapter already existing, so subclasses must
 * call setContentView in onCreate. The stored "SPORT_ITEM" preference decides whether the position
 * sub feeds, lines and experts links are shown. The sub feed links either swap fragments in place
 * when the screen is HomeActivity or start HomeActivity with the chosen feed type.
 */
package com.teldavia.android.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.fragment.NewsFeedFragment;
import com.teldavia.android.fragment.SubNewsFeedFragment;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.io.File;

/**
 * Base class for activities that show the navigation drawer.
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class DrawerActivity extends BaseActionBarActivity {

    private static final String TAG = DrawerActivity.class.getSimpleName();

    // Text for the drawer list rows, chosen from a test or a normal string array in
    // setContentView; adapter position 0 is rendered specially as the login/logout row.
    protected String[] navItems;
    protected View headerView;
    protected DrawerLayout mDrawerLayout;
    protected FrameLayout activityContainer;

    protected ListView mLeftDrawerView;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerAdapter drawerAdapter;

    protected TextView feedLink;
    protected TextView linesLink;
    protected TextView expertsLink;
    protected TextView profileLink;
    protected TextView playersLink;
    protected TextView followingLink;

    protected TextView allNewsLink;
    protected TextView offenseLink;
    protected TextView defenseLink;
    protected TextView qbLink;
    protected TextView rbLink;
    protected TextView wrLink;
    protected TextView teLink;
    protected TextView kLink;

    // Container of the position sub feed links in the drawer header; shown only while the stored
    // sport resolves to NFL.
    protected View subFeeds;

    // Inflates the drawer shell, attaches it as the real content view, and then inflates the
    // subclass layout into its container, so subclasses call this exactly as they would the normal
    // setContentView.
    @Override
    public void setContentView(int layoutResId) {
        View rootView = getLayoutInflater().inflate(
                R.layout.activity_drawer, null);
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        activityContainer = (FrameLayout) mDrawerLayout.findViewById(R.id.activity_container);

        // The shell must be set as content before the subclass layout is inflated into
        // activityContainer with attachToRoot true.
        setContentView(rootView);
        getLayoutInflater().inflate(layoutResId, activityContainer, true);

        toolbar = (Toolbar) rootView.findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);

        ActionBar actionBar = getSupportActionBar();
        // The title is hidden because the toolbar hosts the news type spinner instead.
        actionBar.setDisplayShowTitleEnabled(false);

        // Shows the home button that the drawer toggle uses as its open/close affordance (see
        // onOptionsItemSelected).
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (Utils.isTestVersion(this)) {
            navItems = getResources().getStringArray(R.array.nav_options_test);
        } else {
            navItems = getResources().getStringArray(R.array.nav_options);
        }

        mLeftDrawerView = (ListView) rootView.findViewById(R.id.left_drawer);

        // All fixed navigation links live in this header view, which populateDrawer adds above the
        // adapter rows.
        headerView = getLayoutInflater().inflate(R.layout.layout_drawer_header, null);
        allNewsLink = (TextView) headerView.findViewById(R.id.link_all_news);
        // Every sub feed link shares one listener that dispatches on the view id.
        allNewsLink.setOnClickListener(subFeedClickListener);
        offenseLink = (TextView) headerView.findViewById(R.id.link_offense);
        offenseLink.setOnClickListener(subFeedClickListener);
        defenseLink = (TextView) headerView.findViewById(R.id.link_defense);
        defenseLink.setOnClickListener(subFeedClickListener);
        qbLink = (TextView) headerView.findViewById(R.id.link_qb);
        qbLink.setOnClickListener(subFeedClickListener);
        rbLink = (TextView) headerView.findViewById(R.id.link_rb);
        rbLink.setOnClickListener(subFeedClickListener);
        wrLink = (TextView) headerView.findViewById(R.id.link_wr);
        wrLink.setOnClickListener(subFeedClickListener);
        teLink = (TextView) headerView.findViewById(R.id.link_te);
        teLink.setOnClickListener(subFeedClickListener);
        kLink = (TextView) headerView.findViewById(R.id.link_k);
        kLink.setOnClickListener(subFeedClickListener);
        subFeeds = headerView.findViewById(R.id.ll_sub_feeds);

        feedLink = (TextView) headerView.findViewById(R.id.nav_feed);
        feedLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateToNewsActivity();
                String sport = SharedPreference.getData(DrawerActivity.this, "SPORT_ITEM");
                if (sport.equals("nothing")) {
                    sport = "NFL";
                }
                if(subFeeds.getVisibility() == View.VISIBLE) {
                    subFeeds.setVisibility(View.GONE);
                } else {
                    if (sport.equals("NFL")) {
                        subFeeds.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        followingLink = (TextView) headerView.findViewById(R.id.nav_following);
        followingLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigateToFollowing();
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        linesLink = (TextView) headerView.findViewById(R.id.nav_weekly_lines);
        linesLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEvent("Lines", null, null);
                Intent intent = new Intent(DrawerActivity.this, LinesActivity.class);
                startActivity(intent);

                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        expertsLink = (TextView) headerView.findViewById(R.id.nav_experts);
        expertsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrawerActivity.this,
                        ExpertsActivity.class);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        profileLink = (TextView) headerView.findViewById(R.id.nav_profile);
        profileLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DrawerActivity.this, ProfileActivity.class);
                // This extra is read back by highlightLink, which only selects the profile link
                // when it is true.
                intent.putExtra("is_opening_my_profile", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        // Evaluated once here; onDrawerSlide re-evaluates it each time the drawer is dragged past
        // halfway, so a login change made since creation appears on the next open.
        profileLink.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);

        playersLink = (TextView) headerView.findViewById(R.id.nav_players);
        playersLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No new instance is started when this screen already is the players screen; the
                // drawer closes either way.
                if (!(DrawerActivity.this instanceof PlayersScreenActivity)) {
                    FlurryHelper.logFlurryEvent("PlayerList", null, null);
                    Intent intent = new Intent(DrawerActivity.this, PlayersScreenActivity.class);
                    // CLEAR_TOP returns to an existing players screen in the task instead of
                    // stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */

                mDrawerLayout, /* DrawerLayout object */
                R.string.app_name, /* "open drawer" description for accessibility */
                R.string.app_name /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                getSupportActionBar().setTitle(getTitle());
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(getString(R.string.app_name));
                FlurryHelper.logFlurryEvent("SideMenu", null, null);
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset > 0.5f) {
                    profileLink.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
                    drawerAdapter.notifyDataSetChanged();
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        populateDrawer();
    }

    // Creates the adapter and attaches the header plus rows to the drawer list, then maps row taps
    // to actions.
    private void populateDrawer() {
        drawerAdapter = new DrawerAdapter();

        // Removing before adding keeps the header from being duplicated if this runs again; the
        // header is added before setAdapter, which older platform versions require.
        mLeftDrawerView.removeHeaderView(headerView);
        mLeftDrawerView.addHeaderView(headerView);
        mLeftDrawerView.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();

        mLeftDrawerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        checkLogin();
                        break;
                    case 2:
                        initSendFeedback();
                        break;
                    case 3:
                        // About is only started from other screens; REORDER_TO_FRONT brings an
                        // existing About screen forward rather than creating a second one.
                        if (!(DrawerActivity.this instanceof AboutPlayerlineActivity)) {
                            FlurryHelper.logFlurryEvent("About", null, null);
                            Intent intent = new Intent(DrawerActivity.this,
                                    AboutPlayerlineActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        // Log sending needs mounted external storage; otherwise a toast is shown
                        // and nothing is sent.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File file = getLogDirectory();

                            try {
                                // Create a new email intent and set file to logfile
                                Intent send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@app-support.example"});
                                send.putExtra(Intent.EXTRA_SUBJECT, "App Log (Android)");
                                send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Attaches playerline.log from the directory returned by
                                // getLogDirectory as a file URI.
                                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file.getAbsolutePath() + File.separator + "playerline.log")));
                                startActivity(Intent.createChooser(send, "Send logs"));
                            } catch (ActivityNotFoundException e) {
                                // Thrown when no app can handle the send intent; it is logged and
                                // the drawer still closes.
                                Log.e(TAG, "## --> " + e);
                            }
                        } else {
                            showToast("No external storage for logging.");
                        }
                        break;
                }
                mDrawerLayout.closeDrawer(mLeftDrawerView);
            }
        });
    }

    // Builds the path external storage root / com.teldavia.android / logs; the directory is only
    // referenced, not created here.
    private File getLogDirectory() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "com.teldavia.android" + File.separator + "logs");
    }

    // Called from onResume to mark the link of the current screen and to show or hide the NFL-only
    // sections. Every link is deselected first so only one stays selected after navigating between
    // screens.
    protected void highlightLink() {
        feedLink.setSelected(false);
        linesLink.setSelected(false);
        expertsLink.setSelected(false);
        profileLink.setSelected(false);
        playersLink.setSelected(false);
        followingLink.setSelected(false);
        if (this instanceof HomeActivity) {
            feedLink.setSelected(true);
        } else if (this instanceof LinesActivity) {
            linesLink.setSelected(true);
        } else if (this instanceof ExpertsActivity) {
            expertsLink.setSelected(true);
        } else if (this instanceof ProfileActivity) {
            // Only the user's own profile, flagged by the extra that the profile link sets, marks
            // the profile link.
            if (getIntent().getExtras()
                    .getBoolean("is_opening_my_profile")) {
                profileLink.setSelected(true);
            }
        } else if (this instanceof PlayersScreenActivity) {
            playersLink.setSelected(true);
        } else if (this instanceof FavoriteActivity) {
            followingLink.setSelected(true);
        }
        // A stored "nothing" is treated as NFL; the comparison is case-insensitive, so "nfl" also
        // shows the sub feeds, lines and experts links.
        String sport = SharedPreference.getData(this, "SPORT_ITEM");
        if (sport.equals("nothing")) {
            sport = "NFL";
        }
        if (sport.equalsIgnoreCase("NFL")) {
            subFeeds.setVisibility(View.VISIBLE);
            linesLink.setVisibility(View.VISIBLE);
            expertsLink.setVisibility(View.VISIBLE);
        } else {
            subFeeds.setVisibility(View.GONE);
            linesLink.setVisibility(View.GONE);
            expertsLink.setVisibility(View.GONE);
        }
        // Refreshes the rows so the login row matches the current login state.
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restoring state so the toggle icon matches whether the drawer came back
        // open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the toggle can update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        for (int i = 0; i < menu.size(); i++) {
            // Each item is hidden while the drawer is open and shown again when it closes; the
            // toggle callbacks invalidate the menu to trigger this.
            menu.getItem(i).setVisible(!mDrawerLayout.isDrawerOpen(mLeftDrawerView));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is consumed here even if the toggle reports it unhandled, so the
                // base class never sees it.
                mDrawerToggle.onOptionsItemSelected(item);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows so the login row shows the user name once logged in.
        if (isLoggedIn()) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        highlightLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any running support task on pause and drops the reference so later checks see it
        // as gone.
        if (supportTask != null && !supportTask.isCancelled()) {
            supportTask.cancel(true);
            supportTask = null;
        }

        hideProgressDialog();
    }

    // Shows the main news feed in the fragment container. With no main feed yet, it replaces the
    // container without a back stack entry. With a sub feed present and type "all", one pop
    // returns to the main feed. With a followed feed on top of the back stack it pops that, then
    // also pops a sub feed beneath it unless the stored "NEWS_TYPE" is "NFL".
    protected void showNewsFeed(String type) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("FRG_NEWS_FEED") == null) {
            NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, newsFeedFragment, "FRG_NEWS_FEED");
            transaction.commitAllowingStateLoss();
        } else if (fm.findFragmentByTag("FRG_SUB_NEWS_FEED") != null && type.equals("all")) {
            fm.popBackStack();
        } else if (fm.findFragmentByTag("FRG_FOLLOWED_FEED") != null) {
            int count = fm.getBackStackEntryCount();
            // Only the top back stack entry is checked; a followed feed found elsewhere in the
            // stack is left alone.
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            if (entry.getName().equals("FRG_FOLLOWED_FEED")) {
                fm.popBackStackImmediate();

                count = fm.getBackStackEntryCount();
                if (count > 0) {
                    entry = fm.getBackStackEntryAt(count - 1);

                    String sport = SharedPreference.getData(this, "NEWS_TYPE");
                    if (entry.getName().equals("FRG_SUB_NEWS_FEED") && !sport.equals("NFL")) {
                        fm.popBackStackImmediate();
                    }
                }
            }
        }
        mDrawerLayout.closeDrawer(mLeftDrawerView);
    }

    // Shows one position sub feed when the stored sport is NFL, otherwise shows a toast. The type
    // string travels to the fragment as "EXTRA_POSITION".
    protected void showSubNewsFeed(String type) {
        String sport = SharedPreference.getData(this, "SPORT_ITEM");
        if (sport.equalsIgnoreCase("NFL")) {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_POSITION", type);

            int count;
            FragmentManager fm = getSupportFragmentManager();
            String tag = "FRG_SUB_NEWS_FEED";
            if (fm.findFragmentByTag(tag) != null) {
                count = fm.getBackStackEntryCount();
                if (count > 0) {
                    FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
                    // A sub feed already on top is popped first, so switching QB then RB leaves
                    // one sub feed entry and Back goes to the screen under it, not to QB.
                    if (backStackEntry.getName().equals(tag)) {
                        fm.popBackStackImmediate();
                    }
                }
            }

            // Add to the back stack unless a sub feed is already shown without a followed feed
            count = 1;
            if (fm.findFragmentByTag("FRG_SUB_NEWS_FEED") != null && fm.findFragmentByTag("FRG_FOLLOWED_FEED") == null) {
                count = 0;
            }

            SubNewsFeedFragment subFeedFragment = new SubNewsFeedFragment();
            subFeedFragment.setArguments(bundle);
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.replace(R.id.fragment_container, subFeedFragment,
                    tag);
            // The replace is added to the back stack under the sub feed tag, which is the entry
            // name the checks above compare with.
            if (count != 0) {
                transaction.addToBackStack(tag);
            }

            // commitAllowingStateLoss lets the switch proceed even after the activity state was
            // saved, at the cost of possibly losing this change on restore.
            transaction.commitAllowingStateLoss();
            mDrawerLayout.closeDrawer(mLeftDrawerView);
        } else {
            showToast(getString(R.string.msg_feed_na));
        }
    }

    // Starts HomeActivity without flags and closes the drawer; used by the feed link.
    private void navigateToNewsActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
    }

    // Used when a sub feed link is tapped outside HomeActivity. REORDER_TO_FRONT brings an
    // existing HomeActivity forward, and the chosen type is passed as "EXTRA_SUB_FEED".
    protected void navigateToSubFeed(String type) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("EXTRA_SUB_FEED", type);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
    }

    @Override
    public void onBackPressed() {
        if (loginusing != null && loginusing.isShowing()) {
            loginusing.dismiss();
        } else if (google_dialog != null && google_dialog.isShowing()) {
            google_dialog.dismiss();
        } else if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
            mDrawerLayout.closeDrawer(mLeftDrawerView);
        } else {
            super.onBackPressed();
        }
    }

    // Supplies the drawer list rows from navItems. Row 0 doubles as the login/logout row when a
    // user is logged in.
    private class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return navItems.length;
        }

        @Override
        public Object getItem(int position) {
            return navItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses positions, not ids.
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = (String) getItem(position);

            // A new row view is inflated on every call and convertView is ignored, so rows always
            // reflect the latest login state.
            convertView = getLayoutInflater().inflate(R.layout.layout_drawer_item, null);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.text1);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // When logged in, row 0 shows the formatted logout text with the stored user name, and
            // its icon follows the stored account provider, compared case-insensitively. An
            // unrecognised provider falls back to the position icon.
            if (position == 0 && isLoggedIn()) {
                String userName = SharedPreference.getData(DrawerActivity.this, SharedPreference.USERNAME);
                String provider = SharedPreference.getData(DrawerActivity.this, SharedPreference.ACCOUNT);
                tvTitle.setText(String.format(getString(R.string.logout_username), userName));
                if (provider.equalsIgnoreCase("GOOGLE")) {
                    ivIcon.setImageResource(R.drawable.ic_gplus);
                } else if (provider.equalsIgnoreCase("FACEBOOK")) {
                    ivIcon.setImageResource(R.drawable.ic_facebook);
                } else if (provider.equalsIgnoreCase("TWITTER")) {
                    ivIcon.setImageResource(R.drawable.ic_twitter);
                } else {
                    ivIcon.setImageResource(getNavIcon(position));
                }
            } else {
                tvTitle.setText(title);
                ivIcon.setImageResource(getNavIcon(position));
            }

            return convertView;
        }

        /**
         * Maps an adapter position to its icon; positions 1 and 3 share the feedback icon, and any
         * position above 3 gets 0.
         */
        private int getNavIcon(int position) {
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.drawable.ic_login;
                    break;
                case 1:
                    resId = R.drawable.ic_feedback;
                    break;
                case 2:
                    resId = R.drawable.ic_about;
                    break;
                case 3:
                    resId = R.drawable.ic_feedback;
                    break;
                default:
                    break;
            }

            return resId;
        }

    }

    // Shared by all sub feed header links. Inside HomeActivity it swaps fragments directly; on
    // other screens it hands the type to HomeActivity through navigateToSubFeed.
    protected View.OnClickListener subFeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.link_all_news:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        // "all" goes through showNewsFeed, not showSubNewsFeed, and then
                        // HomeActivity's onAttached is called.
                        showNewsFeed("all");
                        ((HomeActivity) DrawerActivity.this).onAttached();
                    } else {
                        navigateToSubFeed("all");
                    }
                    break;
                case R.id.link_offense:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("offense");
                    } else {
                        navigateToSubFeed("offense");
                    }
                    break;
                case R.id.link_defense:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("defense");
                    } else {
                        navigateToSubFeed("defense");
                    }
                    break;
                case R.id.link_qb:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("qb");
                    } else {
                        navigateToSubFeed("qb");
                    }
                    break;
                case R.id.link_rb:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("rb");
                    } else {
                        navigateToSubFeed("rb");
                    }
                    break;
                case R.id.link_wr:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("wr");
                    } else {
                        navigateToSubFeed("wr");
                    }
                    break;
                case R.id.link_te:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("te");
                    } else {
                        navigateToSubFeed("te");
                    }
                    break;
                case R.id.link_k:
                    if (DrawerActivity.this instanceof HomeActivity) {
                        showSubNewsFeed("k");
                    } else {
                        navigateToSubFeed("k");
                    }
                    break;
            }
        }
    };

}
