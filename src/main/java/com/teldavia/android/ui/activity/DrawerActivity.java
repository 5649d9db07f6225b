/*
 * Wraps each subclass screen in a left navigation drawer: the overridden setContentView inflates
 * the drawer shell, puts the subclass layout inside its container, and builds a ListView whose
 * header holds navigation links, collapsible pro and draft tool sections and the logged-in user's
 * summary, followed by rows from a string array. The expanded or collapsed state of the
 * collapsible sections is stored in SharedPreference, so it carries over between screens. Remote
 * config decides which pro and draft tool entries appear; updateUiFromConfig runs on each resume
 * and whenever config arrives, and highlightLink marks the current screen's link. A subclass must
 * call setContentView before onPostCreate, because the drawer toggle used there is created by that
 * call.
 */
package com.teldavia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.AppConfigRetrieved;
import com.teldavia.android.model.config.AppConfigDraftTool;
import com.teldavia.android.model.config.DraftToolSubmenuItem;
import com.teldavia.android.model.config.menu.local.Local;
import com.teldavia.android.model.config.menu.local.MenuSportItem;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.IOUtils;
import com.teldavia.android.utils.LoginUtils;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.ads.FlurryHelper;
import com.teldavia.android.utils.managers.AppVersionBarManager;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.io.File;
import java.util.ArrayList;

public class DrawerActivity extends BaseActionBarActivity implements View.OnClickListener {
  protected DrawerLayout mDrawerLayout;
  protected ListView mLeftDrawerView;
  protected ActionBarDrawerToggle mDrawerToggle;
  protected TextView feedLink, linesLink, expertsLink, playersLink, followingLink;
  /**
   * Row labels for the list below the header, loaded from the test or the regular string array
   * depending on Utils.isTestVersion; DrawerAdapter reports one row per entry.
   */
  protected String[] navItems;
  protected RelativeLayout activityContainer;
  /**
   * Only inflated in test builds by addVersionBar, so it stays null otherwise; every use is behind
   * an isTestVersion check.
   */
  private View mVersionBarView;
  /**
   * Added to the ListView as a header, so it takes list position 0 and shifts each adapter row
   * down by one in item-click positions.
   */
  protected View headerView;

  /** Left Drawer **/
  private TextView mTvProSection; // navigation drawer items
  private TextView mTvDraftToolSection; // navigation drawer items
  private TextView mTvMyMembership;
  private TextView mTvNotifications;
  private TextView mTvResourceCenter;

  protected LinearLayout mLlProSubSections;
  protected LinearLayout mLlDraftTool;
  /**
   * Replaced by the latest config list on each updateUiFromConfig call that finds draft tool
   * config; the submenu views are rebuilt from it.
   */
  private ArrayList<DraftToolSubmenuItem> mDraftToolSubmenuItems = null;

  protected TextView mTvNavSwitchSport;
  private TextView mTvUsername, mTvLoginType;
  private ImageView mIvUserAvatar, mIvUserProLabel;
  private LinearLayout mLlLoggedUserDataContainer;
  protected DrawerAdapter drawerAdapter;

  private final static String TAG = "DrawerActivity";

  @Override
  public void setContentView(int layoutResId) {
    // The drawer shell is inflated without a parent so it can be passed whole to the base
    // setContentView; the subclass layout is then inflated into activity_container with
    // attachToRoot true.
    ViewGroup drawerContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_drawer, null);
    mDrawerLayout = (DrawerLayout) drawerContainer.findViewById(R.id.drawer_layout);
    activityContainer = (RelativeLayout) mDrawerLayout.findViewById(R.id.activity_container);
    setContentView(drawerContainer);
    getLayoutInflater().inflate(layoutResId, activityContainer, true);
    // Add the version bar after the activity layout so it is drawn on top
    if(Utils.isTestVersion(this)) {
      addVersionBar();
      updateVersionBar();
      String showVersionBar = SharedPreference.getData(getBaseContext(), SharedPreference.ENABLED_VERSION_BAR_OVERLAY);
      // A stored "true" shows the bar, and so does "nothing", which the code treats as the value
      // for an unset preference; any other stored value leaves the bar as inflated.
      if("true".equals(showVersionBar) || "nothing".equals(showVersionBar)) {
        mVersionBarView.setVisibility(View.VISIBLE);
      }
    }
    // The toolbar lookup, setSupportActionBar and the ActionBar calls must come after the shell is
    // set as content, because getSupportActionBar returns the toolbar-backed bar only once it is
    // installed.
    toolbar = (Toolbar) drawerContainer.findViewById(R.id.custom_toolbar);
    View mView = toolbar.findViewById(R.id.custom_title);
    mView.setVisibility(View.VISIBLE);
    mToolbarTitle = (TextView) mView.findViewById(R.id.tv_title);
    setSupportActionBar(toolbar);
    newsTypeSpinner = (Spinner) toolbar.findViewById(R.id.sp_news_type);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    // Turns on the home button that the drawer toggle later draws as the menu icon; its presses
    // reach onOptionsItemSelected as android.R.id.home.
    actionBar.setDisplayHomeAsUpEnabled(true);

    if(Utils.isTestVersion(this))
      navItems = getResources().getStringArray(R.array.nav_options_test);
    else
      navItems = getResources().getStringArray(R.array.nav_options);

    mLeftDrawerView = (ListView) drawerContainer.findViewById(R.id.left_drawer);

    headerView = getLayoutInflater().inflate(R.layout.layout_drawer_header, null);
    feedLink = (TextView) headerView.findViewById(R.id.nav_feed);
    feedLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String sport = SharedPreference.getData(DrawerActivity.this, "SPORT_ITEM");
        // Toggles the player-news flag: it becomes true only when it was false and the stored
        // sport is exactly "NFL"; every other case sets it to false. The feed screen opens
        // afterwards in both cases.
        if (!SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE) && sport.equals("NFL")) {
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE, true);
        } else {
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PLAYER_NEWS_VISIBLE, false);
        }
        navigateToNewsActivity();
      }
    });

    // Draft tool
    mTvDraftToolSection = (TextView) headerView.findViewById(R.id.tv_draft_tool_section_nav);
    mLlDraftTool = (LinearLayout) headerView.findViewById(R.id.ll_draft_tool_sub_sections);
    // The draft tool sub-list starts in whatever expanded state was last stored, so a newly opened
    // screen matches the previous one.
    if(SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE)) {
      mLlDraftTool.setVisibility(View.VISIBLE);
    } else {
      mLlDraftTool.setVisibility(View.GONE);
    }
    mTvDraftToolSection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicking the section title flips both the view visibility and the stored flag together,
        // keeping the two in step for the next screen.
        if(!SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE)) {
          mLlDraftTool.setVisibility(View.VISIBLE);
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE, true);
        } else {
          mLlDraftTool.setVisibility(View.GONE);
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE, false);
        }
      }
    });

    // Pro Section
    mTvProSection = (TextView) headerView.findViewById(R.id.tv_pro_section_nav);
    mLlProSubSections = (LinearLayout) headerView.findViewById(R.id.ll_pro_sub_sections);
    // Same stored expand/collapse pattern as the draft tool section, using its own preference key.
    if(SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE)) {
      mLlProSubSections.setVisibility(View.VISIBLE);
    } else {
      mLlProSubSections.setVisibility(View.GONE);
    }
    mTvProSection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!SharedPreference.getBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE)) {
          mLlProSubSections.setVisibility(View.VISIBLE);
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE, true);
        } else {
          mLlProSubSections.setVisibility(View.GONE);
          SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_SIDEMENU_PRO_VISIBLE, false);
        }
      }
    });

    mTvMyMembership = (TextView) headerView.findViewById(R.id.tv_my_membership);
    mTvNotifications = (TextView) headerView.findViewById(R.id.tv_notifications);
    mTvResourceCenter = (TextView) headerView.findViewById(R.id.tv_resource_center);
    mTvMyMembership.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(DrawerActivity.this, MyMembershipActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });
    mTvNotifications.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(DrawerActivity.this, NotificationsActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });

    mTvResourceCenter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When the current screen is already HomeActivity the section is selected in place;
        // otherwise a new HomeActivity is started with an extra asking it to select the resource
        // center.
        if(DrawerActivity.this instanceof HomeActivity) {
          ((HomeActivity)DrawerActivity.this).selectResourceCenter();
        } else {
          Intent intent = new Intent(DrawerActivity.this, HomeActivity.class);
          intent.putExtra("arg_select_resource_center", true);
          startActivity(intent);
        }
        mDrawerLayout.closeDrawer(mLeftDrawerView);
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
      public void onClick(View view) {
        Intent intent = new Intent(DrawerActivity.this, LinesActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });

    expertsLink = (TextView) headerView.findViewById(R.id.nav_experts);
    expertsLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(DrawerActivity.this, ExpertsActivity.class);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });

    playersLink = (TextView) headerView.findViewById(R.id.nav_players);
    playersLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Skips the launch when this screen already is the players screen; otherwise CLEAR_TOP
        // reuses an existing players activity in the back stack and finishes the activities above
        // it.
        if (!(DrawerActivity.this instanceof PlayersScreenActivity)) {
          Intent intent = new Intent(DrawerActivity.this, PlayersScreenActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
        }
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });

    mTvNavSwitchSport = (TextView) headerView.findViewById(R.id.tv_nav_sport_switch);
    mTvNavSwitchSport.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(DrawerActivity.this, SwitchSportActivity.class);
        // Started for a result using HomeActivity's request code, so the chosen sport comes back
        // to this activity's onActivityResult under that code.
        startActivityForResult(intent, HomeActivity.REQUEST_SWITCH_SPORT);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });


    mLlLoggedUserDataContainer = (LinearLayout) headerView.findViewById(R.id.ll_logged_user_data_container);
    mTvUsername = (TextView) headerView.findViewById(R.id.tv_username);
    mTvLoginType = (TextView) headerView.findViewById(R.id.tv_login_type);
    mIvUserAvatar = (ImageView) headerView.findViewById(R.id.iv_user_avatar);
    mIvUserProLabel = (ImageView) headerView.findViewById(R.id.iv_pro_label);

    // Filled in at build time only when logged in; onDrawerSlide refreshes it again later, because
    // the login state can change while the screen stays alive.
    if(LoginUtils.isLoggedIn(DrawerActivity.this)) {
      mLlLoggedUserDataContainer.setVisibility(View.VISIBLE);
      initLoggedUserContainterWithData();
    }

    mLlLoggedUserDataContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(DrawerActivity.this, ProfileActivity.class);
        intent.putExtra("is_opening_my_profile", true);
        // NEW_TASK lets the profile screen start in a separate task when one fits, rather than
        // always on top of the current stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });

    // setup action bar for drawer toggle
    mDrawerToggle =
            new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
              /** Called when a drawer has settled in a completely closed state. */
              @Override
              public void onDrawerClosed(View view) {
                // Invalidating the menu makes onPrepareOptionsMenu run again, so toolbar items
                // reappear once the drawer is fully closed.
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
              }

              /** Called when a drawer has settled in a completely open state. */
              @Override
              public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "onDrawerOpened");
                PLTrackingHelper plTrackingHelper = new PLTrackingHelper(DrawerActivity.this);
                // Each full opening of the drawer records one SideMenuShown tracking event in the
                // Navigation category.
                plTrackingHelper.trackEvent("SideMenuShown", "Navigation", null, null);
                supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
              }

              @Override
              public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Log.d(TAG, "onDrawerSlide");
                // The refresh runs only once the drawer is more than half open, so partly open
                // drawers keep their old data. It fires on each slide callback past that point,
                // which re-requests the avatar image each time.
                if(slideOffset > 0.5f) {
                  if(LoginUtils.isLoggedIn(DrawerActivity.this)) {
                    mLlLoggedUserDataContainer.setVisibility(View.VISIBLE);
                    initLoggedUserContainterWithData();
                  } else {
                    mLlLoggedUserDataContainer.setVisibility(View.GONE);
                  }
                  // Row 0 reads the login state in getView, so redrawing the list switches that
                  // row between its login and logout forms.
                  drawerAdapter.notifyDataSetChanged();
                }
              }
            };
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    // The listener must be set before populateDrawer, since the slide callback uses drawerAdapter,
    // which populateDrawer creates.
    populateDrawer();
  }

  private void initLoggedUserContainterWithData() {
    // The avatar URL comes from preferences; the display options show the placeholder while
    // loading, for an empty URI and on failure, and crop the result to a circle.
    ImageLoader.getInstance().displayImage(SharedPreference.getData(this, SharedPreference.LOGGED_USER_AVATAR), mIvUserAvatar, getDisplayImageOptionsForUserAvatar());
    mIvUserProLabel.setVisibility(ConfigManager.getInstance().getProConfig().isPro() ? View.VISIBLE : View.GONE);
    mTvUsername.setText("@" + SharedPreference.getData(this, SharedPreference.USERNAME));
    String loginType = SharedPreference.getData(this, SharedPreference.ACCOUNT);
    // Lower-cases the stored account type and then upper-cases its first character, e.g. "GOOGLE"
    // becomes "Logged in with Google".
    mTvLoginType.setText("Logged in with " + loginType.toLowerCase().substring(0,1).toUpperCase() +
            loginType.toLowerCase().substring(1));
  }

  private void addVersionBar() {
    mVersionBarView = getLayoutInflater().inflate(R.layout.version_bar, null);

    // The bar wraps its content and is pinned to the bottom-right corner of the activity
    // container, over the subclass layout.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Alpha 200 of 255 leaves the bar's background partly see-through so the content under it
    // stays visible.
    mVersionBarView.getBackground().setAlpha(200);
    mVersionBarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AppVersionBarManager.getsInstance().handleOnClick(DrawerActivity.this);
      }
    });
    activityContainer.addView(mVersionBarView, lp);
  }

  /**
   * Hides the pro entries, including My Membership, Notifications and Resource Center, when config
   * says pro is not visible.
   */
  private void hideAllProFeatures() {
    mTvProSection.setVisibility(View.GONE);
    mTvMyMembership.setVisibility(View.GONE);
    mTvResourceCenter.setVisibility(View.GONE);
    mTvNotifications.setVisibility(View.GONE);
  }

  protected void updateUiFromConfig() {
    ConfigManager cm = ConfigManager.getInstance();

    if(cm.getProConfig().isProVisible()) {
      // The pro visibility is also written to preferences, so other code can read it without the
      // config object.
      SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_PRO_VISIBLE, true);
      mTvProSection.setVisibility(View.VISIBLE);
      if(cm.getProConfig().isHideMyMemebership()) {
        mTvMyMembership.setVisibility(View.GONE);
      } else {
        mTvMyMembership.setVisibility(View.VISIBLE);
      }
      // Pro users get enabled white Notifications and Resource Center entries; other users still
      // see both entries, but greyed out and disabled so they ignore clicks.
      if(cm.getProConfig().isPro()) {
        mTvNotifications.setVisibility(View.VISIBLE);
        mTvNotifications.setTextColor(getResources().getColor(android.R.color.white));
        mTvNotifications.setEnabled(true);
        mTvResourceCenter.setVisibility(View.VISIBLE);
        mTvResourceCenter.setTextColor(getResources().getColor(android.R.color.white));
        mTvResourceCenter.setEnabled(true);
      } else {
        mTvNotifications.setVisibility(View.VISIBLE);
        mTvNotifications.setTextColor(getResources().getColor(R.color.lighter_grey));
        mTvNotifications.setEnabled(false);
        mTvResourceCenter.setVisibility(View.VISIBLE);
        mTvResourceCenter.setTextColor(getResources().getColor(R.color.lighter_grey));
        mTvResourceCenter.setEnabled(false);
      }
    } else {
      SharedPreference.putBooleanData(DrawerActivity.this, SharedPreference.IS_PRO_VISIBLE, false);
      hideAllProFeatures();
    }



    // A missing draft tool config hides both the section title and its sub-list.
    if(cm.getMenuConfig().getGlobal().getDraftTool() != null) {
      AppConfigDraftTool appConfigDraftTool = cm.getMenuConfig().getGlobal().getDraftTool();
      if(appConfigDraftTool != null) {
        if(appConfigDraftTool.isEnabled()) {
          mTvDraftToolSection.setVisibility(View.VISIBLE);
          // When the feature is enabled, the sub-list restores its stored expanded state instead
          // of opening by default.
          if(SharedPreference.getBooleanData(this, SharedPreference.IS_SIDEMENU_DRAFTS_VISIBLE)) {
            mLlDraftTool.setVisibility(View.VISIBLE);
          } else {
            mLlDraftTool.setVisibility(View.GONE);
          }
        } else {
          mTvDraftToolSection.setVisibility(View.GONE);
          mLlDraftTool.setVisibility(View.GONE);
        }
      } else {
        mTvDraftToolSection.setVisibility(View.GONE);
        mLlDraftTool.setVisibility(View.GONE);
      }

      mDraftToolSubmenuItems = appConfigDraftTool.getSubmenuItems();
      if(mDraftToolSubmenuItems != null) {
        // This method runs on every resume and on each config arrival, so old submenu views are
        // removed first to keep entries from being added twice.
        if(mLlDraftTool.getChildCount() > 0) {
          mLlDraftTool.removeAllViews();
        }
        for(final DraftToolSubmenuItem draftToolSubmenuItem : mDraftToolSubmenuItems) {
          TextView submenuItem = buildDTSubmenuTv(draftToolSubmenuItem);
          submenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The entry is matched by its displayed text; that test entry opens the web view in
              // test mode and does not require login.
              if(submenuItem.getText().toString().equals("Pick contact test")) {
                Intent intent = new Intent(DrawerActivity.this, DraftToolWebViewActivity.class);
                intent.putExtra("arg_type", "test");
                startActivity(intent);
              } else if(isLoggedIn()) {
                Intent intent = new Intent(DrawerActivity.this, DraftToolWebViewActivity.class);
                intent.putExtra("arg_url", draftToolSubmenuItem.getUrl());
                intent.putExtra("arg_display_name", draftToolSubmenuItem.getDisplayName());
                intent.putExtra("arg_sport", SharedPreference.getData(DrawerActivity.this, "SPORT_ITEM"));
                startActivity(intent);
              } else {
                showLoginOptions();
              }
            }
          });
          mLlDraftTool.addView(submenuItem);
        }
      }

    } else {
      mTvDraftToolSection.setVisibility(View.GONE);
      mLlDraftTool.setVisibility(View.GONE);
    }
  }

  private TextView buildDTSubmenuTv(DraftToolSubmenuItem draftToolSubmenuItem) {
    TextView tv = new TextView(this);
    tv.setText(draftToolSubmenuItem.getDisplayName());
    tv.setTextSize(18);
    // ColorStateList uses the first state set that matches, so pressed and focused come first and
    // the empty set at the end is the default: green when pressed or focused, white otherwise.
    int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}};
    int colors[] = {getResources().getColor(R.color.pl_green), getResources().getColor(R.color.pl_green), getResources().getColor(R.color.white)};
    ColorStateList colorStateList = new ColorStateList(states, colors);
    tv.setTextColor(colorStateList);
    tv.setGravity(Gravity.CENTER_VERTICAL);
    // Vertical padding of 8 dp above and below, converted to pixels for the current screen
    // density.
    tv.setPadding(0, Utils.dpToPx(8), 0, Utils.dpToPx(8));
    return tv;
  }

  @Override
  public void updateVersionBar() {
    if(Utils.isTestVersion(this)) {
      // Does nothing in non-test builds, where mVersionBarView was never inflated.
      AppVersionBarManager.getsInstance().updateVersionBar(this, mVersionBarView);
    }
  }

  private void populateDrawer() {
    drawerAdapter = new DrawerAdapter();
    // Removing the header first keeps it from being added twice if this method runs again; the
    // header is also added before setAdapter, which older platform versions require.
    mLeftDrawerView.removeHeaderView(headerView);
    mLeftDrawerView.addHeaderView(headerView);
    mLeftDrawerView.setAdapter(drawerAdapter);
    drawerAdapter.notifyDataSetChanged();

    mLeftDrawerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header at 0, so case 1 is adapter row 0 (login or logout), case 2
        // is row 1, case 3 is row 2 and case 4 is row 3. Case 4 can only be reached when navItems
        // has at least four entries.
        switch (position) {
          case 1:
            checkLogin();
            break;

          case 2:
            initSendFeedback(getZendeskFeedbackAdditionalInfo());
            break;

          case 3:
            openAboutScreen();
            break;

          // Send the log file by e-mail
          case 4:
            // The log file is attached from external storage, so without mounted storage a toast
            // is shown and no email is started.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

              Intent emailIntent;

              try {
                emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"help@support.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Log (Android)");
                // Grants the receiving mail app read access to the attached file URI.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(IOUtils.getPathToLogFile())));

                startActivity(Intent.createChooser(emailIntent, "Send logs"));
              } catch (ActivityNotFoundException e) {
                // Only the case where no app can handle the chooser is caught; it is logged and
                // the drawer still closes below.
                Log.e(TAG, "## --> " + e);
              }
            } else {
              showToast("No external storage for logging.");
            }
            break;
        }
        // Runs after every position, including the header and any position not handled above.
        mDrawerLayout.closeDrawer(mLeftDrawerView);
      }
    });
  }

  private void openAboutScreen() {
    // Does nothing when the current screen is already About; otherwise it logs the visit and
    // REORDER_TO_FRONT brings an existing About instance forward instead of stacking a new one.
    if(!(this instanceof AboutPlayerlineActivity)) {
      FlurryHelper.logFlurryEvent("About",
              null, null);
      Intent intent = new Intent(DrawerActivity.this, AboutPlayerlineActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }

  protected void highlightLink() {
    // Every link is reset first, so only the link for the current screen ends up highlighted; the
    // profile screen is shown by turning the username green instead.
    mTvUsername.setTextColor(Color.WHITE);
    feedLink.setSelected(false);
    linesLink.setSelected(false);
    expertsLink.setSelected(false);
    playersLink.setSelected(false);
    followingLink.setSelected(false);

    if (this instanceof HomeActivity) {
      feedLink.setSelected(true);
    } else if (this instanceof LinesActivity) {
      linesLink.setSelected(true);
    } else if (this instanceof ExpertsActivity) {
      expertsLink.setSelected(true);
    } else if (this instanceof ProfileActivity) {
      mTvUsername.setTextColor(ContextCompat.getColor(this, R.color.pl_green));
    } else if (this instanceof PlayersScreenActivity) {
      playersLink.setSelected(true);
    } else if (this instanceof FavoriteActivity) {
      followingLink.setSelected(true);
    }

    String sport = SharedPreference.getData(this, "SPORT_ITEM");
    // A stored "nothing" is treated as no sport chosen and falls back to NFL for choosing the
    // lines menu.
    if(sport.equals("nothing")) {
      sport = "NFL";
    }
    Local local = ConfigManager.getInstance().getMenuConfig().getLocal();
    MenuSportItem msi = local.getNfl();
    // Any sport other than the four listed keeps the NFL menu item set at initialisation, so the
    // lines link always has a config entry to read.
    switch(sport.toUpperCase()) {
      case "NFL" :
        msi = local.getNfl();
        break;
      case "NHL" :
        msi = local.getNhl();
        break;
      case "MLB" :
        msi = local.getMlb();
        break;
      case "NBA" :
        msi = local.getNba();
        break;
    }
    linesLink.setVisibility(msi.getLines().isEnabled() ? View.VISIBLE : View.GONE);

    // The experts check compares the raw stored value exactly with "NFL", without the fallback or
    // upper-casing used above, so the experts link only shows when "NFL" is stored as is.
    if(SharedPreference.getData(this, "SPORT_ITEM").equals("NFL")) {
      expertsLink.setVisibility(View.VISIBLE);
    } else {
      expertsLink.setVisibility(View.GONE);
    }

    drawerAdapter.notifyDataSetChanged();
  }

  /*
   * handle action bar and its items
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Lets the toggle redraw its indicator to fit the new configuration.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // All toolbar items are hidden while the drawer is open and shown again when it closes; the
    // drawer callbacks invalidate the menu so this runs on each change.
    for (int i = 0; i < menu.size(); i++)
      menu.getItem(i).setVisible(!mDrawerLayout.isDrawerOpen(mLeftDrawerView));

    return super.onPrepareOptionsMenu(menu);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toggle opens or closes the drawer for the home button; true is returned whatever it
        // reports, so the press never reaches the base class.
        mDrawerToggle.onOptionsItemSelected(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onAppConfigRetrieved(AppConfigRetrieved msg) {
    super.onAppConfigRetrieved(msg);
    Log.d(TAG, "onAppConfigRetrieved drawer");
    // Config can arrive after the screen is built, so the pro and draft tool entries are rebuilt
    // from it here as well as in onResume.
    updateUiFromConfig();
  }

  /*
   * life cycle methods
   */
  @Override
  protected void onStart() {
    super.onStart();
    if(isLoggedIn()) {
      // Redraws row 0 so it shows the logout form for a user who logged in while this screen was
      // stopped.
      drawerAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "onResume drawer");
    // highlightLink runs before updateUiFromConfig on each resume; both rely on views created in
    // setContentView.
    highlightLink();
    updateVersionBar();
    updateUiFromConfig();
    if(drawerAdapter != null) {
      drawerAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The feedback task is cancelled with interruption when the screen pauses, and the field is
    // cleared so it can be started again later.
    if (zendeskSupportTask != null && !zendeskSupportTask.isCancelled()) {
      zendeskSupportTask.cancel(true);
      zendeskSupportTask = null;
    }
  }

  /**
   * Adapter for the rows below the header; each row is one entry of navItems, and row 0 becomes a
   * logout row when logged in.
   */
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
      // Each row reports id 0; the click handler tells rows apart by position only.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      String item = (String) getItem(position);

      // A new row is inflated on every call and convertView is not reused.
      View row = getLayoutInflater().inflate(R.layout.layout_drawer_item, null);
      TextView text1 = (TextView) row.findViewById(R.id.text1);
      ImageView iconImageView = (ImageView) row.findViewById(R.id.iv_icon);
      // When logged in, row 0 shows the logout label with an icon for the stored account type
      // (Google, Facebook or Twitter); any other type falls back to the login icon from
      // getNavIcon.
      if (position == 0 && isLoggedIn()) {
        String socialMedia = SharedPreference.getData(DrawerActivity.this, SharedPreference.ACCOUNT);
        text1.setText(getString(R.string.logout_username));
        if (socialMedia.equalsIgnoreCase("GOOGLE")) {
          iconImageView.setImageResource(R.drawable.ic_gplus);
        } else if (socialMedia.equalsIgnoreCase("FACEBOOK")) {
          iconImageView.setImageResource(R.drawable.ic_facebook);
        } else if (socialMedia.equalsIgnoreCase("TWITTER")) {
          iconImageView.setImageResource(R.drawable.ic_twitter);
        } else {
          iconImageView.setImageResource(getNavIcon(position));
        }
      } else {
        text1.setText(item);
        iconImageView.setImageResource(getNavIcon(position));
      }
      return row;
    }

    /**
     * Maps adapter positions 0 to 3 to icons; any other position returns 0, which is not a valid
     * drawable id.
     */
    private int getNavIcon(int position) {
      int mIconId = 0;

      switch (position) {
        case 0:
          mIconId = R.drawable.ic_login;
          break;
        case 1:
          mIconId = R.drawable.ic_feedback;
          break;
        case 2:
          mIconId = R.drawable.ic_about;
          break;
        case 3:
          mIconId = R.drawable.ic_feedback;
          break;
      }
      return mIconId;

    }
  }

  private void navigateToNewsActivity() {
    Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    mDrawerLayout.closeDrawer(mLeftDrawerView);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer; only when it is closed does back go to the base behaviour.
    if (mDrawerLayout.isDrawerOpen(mLeftDrawerView)) {
      mDrawerLayout.closeDrawer(mLeftDrawerView);
    } else {
      super.onBackPressed();
    }
  }

  private DisplayImageOptions getDisplayImageOptionsForUserAvatar() {
    // Avatar images are cached on disk and in memory, use the no-image drawable while loading, for
    // an empty URI and on failure, are downsampled by powers of two and drawn as circles. RGB_565
    // uses 2 bytes per pixel instead of 4, and the Handler is bound to the thread that builds the
    // options.
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .showImageOnLoading(R.drawable.ic_user_no_image)
            .showImageForEmptyUri(R.drawable.ic_user_no_image)
            .showImageOnFail(R.drawable.ic_user_no_image)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new CircleBitmapDisplayer())
            .handler(new Handler())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    return displayImageOptions;
  }
}
