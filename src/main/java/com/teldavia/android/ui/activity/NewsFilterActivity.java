/*
 * Shows a news filter screen for the sport key stored under "SPORT_ITEM". A list header holds
 * all-players and followed-players radios plus one radio per configured player position, and below
 * it is a list of news sources that can be switched on or off. Clicks are forwarded to
 * FilterPresenter, which holds the filter data. The presenter calls back through the
 * NewsFilterView methods to reset buttons, ask for login or pro access, toggle the save button, or
 * finish. Saving pushes the adapter's source states into the presenter, saves, and returns the
 * filter data to the caller as the activity result.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.listener.NewsSourceSelectedListener;
import com.teldavia.android.model.NewsSourceState;
import com.teldavia.android.model.config.newslist.ConfigNewsListItem;
import com.teldavia.android.model.config.newslist.NewsSource;
import com.teldavia.android.model.config.newslist.PlayerPosition;
import com.teldavia.android.mvp.presenter.FilterPresenter;
import com.teldavia.android.mvp.view.NewsFilterView;
import com.teldavia.android.ui.adapter.NewsSourcesAdapter;
import com.teldavia.android.ui.dialog.ProRequiredDialog;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsFilterActivity extends BaseActionBarActivity implements View.OnClickListener,
        NewsSourceSelectedListener, NewsFilterView {


    private final String TAG = NewsFilterActivity.class.getSimpleName();

    /**
     * Set by the generated binder's bind, using the instance made by provideFilterPresenter.
     */
    @InjectPresenter
    FilterPresenter presenter;

    // Header layout
    private RadioButton mRbAllPlayers;
    private RadioButton mRbFollowedPlayers;
    private LinearLayout mLlPlayerPositionsContainer;

    /**
     * The position button clicked last. It is cleared when followed-players is chosen and after
     * disableButtons, and it decides how disableButtons reverts the UI.
     */
    private RadioButton mSelectedPositionRb;

    // List header (init programmatically)
    private View mLvHeader;

    // News sources layout
    private ListView mLvNewsSources;

    // News sources list adapter
    private NewsSourcesAdapter mNewsSourcesAdapter;

    // List of player positions radio buttons
    private ArrayList<RadioButton> mPlayerPositionsRbs = new ArrayList<>();

    /**
     * Stays null until the options menu is created; until then showHideSaveButtonIfNeed does
     * nothing.
     */
    private Menu mMenu;

    @ProvidePresenter
    FilterPresenter provideFilterPresenter() {
        // Passes this activity in at construction.
        return new FilterPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_filter_layout);
        // Must run first because it inflates mLvHeader, which the next line adds to the list.
        findViews();
        // The header is added before initNewsSources sets the adapter, the order ListView needs on
        // older Android versions.
        mLvNewsSources.addHeaderView(mLvHeader);
        initToolbar();
        setListeners();
        // These steps read presenter.getFilterData(), so the presenter must already be set here.
        initPlayerPositions();
        initNewsSources();
        updateUIWithFilterData();
        bringVersionBarToFront();
        new PLTrackingHelper(this).trackContentView("filters", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_filter_menu, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        TextView tv = (TextView) MenuItemCompat.getActionView(item).findViewById(R.id.tv_save);
        tv.setOnClickListener(this);
        // The save button starts hidden and appears only when showHideSaveButtonIfNeed finds
        // changed settings.
        tv.setVisibility(View.GONE);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        presenter.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_all_players:
                // Acts only if the click left the button checked.
                if (((RadioButton) v).isChecked()) {
                    presenter.selectNews(false);
                }
                break;
            case R.id.rb_players_follow:
                if (((RadioButton) v).isChecked()) {
                    // Clearing this makes disableButtons restore the all-players radio if the
                    // presenter refuses the followed-players choice.
                    mSelectedPositionRb = null;
                    presenter.selectNews(true);
                }
                break;
            case R.id.tv_save:
                // Tracking reads the presenter's data before the adapter's current source states
                // are copied in on the next line.
                trackFiltersChangedEvent(
                        presenter.getFilterData().isOnlyFollowPlayers(),
                        presenter.buildCommaSeparatedPositions(),
                        presenter.buildCommaSeparatedDeselectedSources());
                presenter.setFilterExcludedSources(mNewsSourcesAdapter.getNewsSourcesStates());
                presenter.save();
                break;
        }
    }

    @Override
    public void onNewsSourceSelected(ArrayList<NewsSourceState> newsSourceStates) {
        // Reads the current states from the adapter instead of using the parameter.
        presenter.setFilterExcludedSources(mNewsSourcesAdapter.getNewsSourcesStates());
    }

    private void initToolbar() {
        setToolbarTitle(getString(R.string.news_filter));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        mLvHeader = getLayoutInflater().inflate(R.layout.news_filter_list_header, null);
        mRbAllPlayers = (RadioButton) mLvHeader.findViewById(R.id.rb_all_players);
        mRbFollowedPlayers = (RadioButton) mLvHeader.findViewById(R.id.rb_players_follow);
        mLlPlayerPositionsContainer = (LinearLayout) mLvHeader.findViewById(R.id.ll_player_positions_container);
        mLvNewsSources = (ListView) findViewById(R.id.lv_news_sources);
    }

    private void setListeners() {
        mRbAllPlayers.setOnClickListener(this);
        mRbFollowedPlayers.setOnClickListener(this);
    }

    /**
     * If the config item is missing, nothing is added. If it has no positions, an empty RadioGroup
     * is still added to the header.
     */
    private void initPlayerPositions() {
        ConfigNewsListItem newsListItem =
                ConfigManager.getInstance().getNewsListItem(SharedPreference.getData(this, "SPORT_ITEM"));

        if (newsListItem == null) {
            Log.d(TAG, "Player positions from config are null!");
            return;
        }

        RadioGroup playerPositionsRg = new RadioGroup(this);

        if (newsListItem.getPlayerPositions() != null) {
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            playerPositionsRg.setOrientation(RadioGroup.VERTICAL);
            playerPositionsRg.setLayoutParams(lp);
            // An extra "All Positions" entry goes first. It starts checked when the saved position
            // is blank.
            RadioButton allPositionsRb = buildPositionRadioButton(new PlayerPosition("All Positions", "all_positions"));
            // Each button is also kept in mPlayerPositionsRbs so the click handler can uncheck the
            // others by display name.
            mPlayerPositionsRbs.add(allPositionsRb);
            if (presenter.getFilterData().getSelectedPlayerPosition().trim().isEmpty()) allPositionsRb.setChecked(true);
            playerPositionsRg.addView(allPositionsRb);
            for (PlayerPosition position : newsListItem.getPlayerPositions()) {
                RadioButton rb = buildPositionRadioButton(position);
                mPlayerPositionsRbs.add(rb);
                playerPositionsRg.addView(rb);
            }
        }
        mLlPlayerPositionsContainer.addView(playerPositionsRg);
    }

    private void initNewsSources() {
        ConfigNewsListItem newsListItem =
                ConfigManager.getInstance().getNewsListItem(SharedPreference.getData(this, "SPORT_ITEM"));

        if (newsListItem == null) {
            Log.d(TAG, "News sources from config are null!");
            return;
        }
        // All sources are selected by default
        // Take into account previously saved preferences (sources that were previously deselected)
        for (NewsSource ns : newsListItem.getNewsSources()) {
            if (presenter.getFilterData().getExcludedSources() != null) {
                if (presenter.getFilterData().getExcludedSources().contains(ns.getSourceName())) {
                    // setChecked changes the NewsSource objects from the config itself, and the
                    // adapter gets that same list.
                    ns.setChecked(false);
                } else {
                    ns.setChecked(true);
                }
            } else ns.setChecked(true);

            if (!ConfigManager.getInstance().getProConfig().isPro() && ns.isProOnly()) {
                ns.setChecked(false);
            }
        }
        mNewsSourcesAdapter = new NewsSourcesAdapter(this, R.layout.news_source_list_item, newsListItem.getNewsSources(), this);
        mNewsSourcesAdapter.setExcludedNewsSources(presenter.getFilterData().getExcludedSources());
        mLvNewsSources.setAdapter(mNewsSourcesAdapter);
    }

    private RadioButton buildPositionRadioButton(final PlayerPosition playerPosition) {
        RadioButton rb;
        // The four-argument RadioButton constructor exists only from Lollipop (API 21), so older
        // versions apply the style through a themed context instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            rb = new RadioButton(new ContextThemeWrapper(this, R.style.NewsFilterButtonsStyle));
        } else {
            rb = new RadioButton(this, null, 0, R.style.NewsFilterButtonsStyle);
        }

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // The first matching state row wins: checked or selected text is green, and the empty row
        // matches every other state and gives light gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.pl_green),
                getResources().getColor(R.color.light_gray)
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);

        rb.setTextColor(myColorStateList);
        rb.setText(playerPosition.getDisplayName());
        rb.setTextSize(20);
        lp.setMargins(Utils.dpToPx(1), Utils.dpToPx(2), Utils.dpToPx(1), 0);
        rb.setGravity(Gravity.CENTER_HORIZONTAL);
        // An empty StateListDrawable hides the radio circle, leaving only the text as the button.
        rb.setButtonDrawable(new StateListDrawable());
        rb.setLayoutParams(lp);
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRb = (RadioButton) v;
                // Recorded before the checks so disableButtons can uncheck this button if access
                // is refused.
                mSelectedPositionRb = selectedRb;
                if (isLoggedIn()) {
                    if (ConfigManager.getInstance().getProConfig().isPro()) {
                        // unselect all previously checked, leave only the one selected
                        for (RadioButton positionRb : mPlayerPositionsRbs) {
                            // Buttons are matched by their displayed text, so two positions with
                            // the same display name would stay checked together.
                            if (!positionRb.getText().toString().equals(playerPosition.getDisplayName())) {
                                positionRb.setChecked(false);
                            }
                        }
                        selectedRb.setChecked(true);
                        presenter.selectPlayerPosition(playerPosition.getFilterName());
                        showHideSaveButtonIfNeed();
                    } else {
                        // This also runs disableButtons, which unchecks this button and clears
                        // mSelectedPositionRb.
                        showProRequiredDialog();
                        selectedRb.setChecked(false);
                    }
                } else {
                    selectedRb.setChecked(false);
                    showLoginOptions();
                }
            }
        });
        // The initial state compares the position's filter name with the saved selected position.
        if (playerPosition.getFilterName().equals(presenter.getFilterData().getSelectedPlayerPosition()))
            rb.setChecked(true);
        else rb.setChecked(false);
        return rb;
    }

    private void updateUIWithFilterData() {
        if (presenter.getFilterData() == null) return;
        // Puts the two radios in line with the saved followed-players flag.
        if (presenter.getFilterData().isOnlyFollowPlayers()) {
            mRbFollowedPlayers.setChecked(true);
            mRbAllPlayers.setChecked(false);
        } else {
            mRbFollowedPlayers.setChecked(false);
            mRbAllPlayers.setChecked(true);
        }
        // The adapter is null when the config item was missing in initNewsSources.
        if (mNewsSourcesAdapter != null) {
            mNewsSourcesAdapter.setExcludedNewsSources(presenter.getFilterData().getExcludedSources());
            mNewsSourcesAdapter.notifyDataSetChanged();
        }
    }

    private void showHideSaveButtonIfNeed() {
        if (mMenu != null) {
            View tv = MenuItemCompat.getActionView(
                    mMenu.findItem(R.id.action_save)).findViewById(R.id.tv_save);
            // The save button is visible only while the presenter reports that the settings differ
            // from the saved ones.
            tv.setVisibility(presenter.checkIfFilterSettingsChanged() ? View.VISIBLE : View.GONE);
        }
    }

    private void trackFiltersChangedEvent(boolean isOnlyFollowSelected, String positions, String deselectedSources) {
        Map<String, String> params = new HashMap<>();
        params.put("following", String.valueOf(isOnlyFollowSelected));
        params.put("playerPosition", positions);
        params.put("deselectedSources", deselectedSources);
        new PLTrackingHelper(this).trackEvent("FiltersChanged", "Navigation", null, params);
    }

    private void displayProRequiredDialog() {
        ProRequiredDialog dialog = ProRequiredDialog.newInstance(
                "Watching Switch" + " > " + "Followed Players");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        // commitAllowingStateLoss keeps the commit from throwing if this runs after the activity
        // state has been saved.
        ft.commitAllowingStateLoss();
    }

    private void disableButtons() {
        // With no position button pending, the refusal came from the followed-players switch, so
        // the view returns to all players. Otherwise only the position button that was clicked is
        // unchecked. Example: a non-pro user taps followed-players, mSelectedPositionRb is null,
        // and all-players is checked again.
        if (mSelectedPositionRb == null) {
            mRbAllPlayers.setChecked(true);
            mRbFollowedPlayers.setChecked(false);
        }
        if (mSelectedPositionRb != null) {
            mSelectedPositionRb.setChecked(false);
            mSelectedPositionRb = null;
        }
    }

    @Override
    public void onSelectedAllNews() {
        mRbAllPlayers.setChecked(true);
    }

    @Override
    public void askLogin() {
        disableButtons();
        showLoginOptions();
    }

    @Override
    public void showProRequiredDialog() {
        disableButtons();
        displayProRequiredDialog();
    }

    @Override
    public void checkSaveButtonState() {
        showHideSaveButtonIfNeed();
    }

    @Override
    public void onFilterDataSaved() {
        Intent intent = new Intent();
        // The caller that started this screen for a result receives the saved filter data under
        // "arg_filter_data" with RESULT_OK.
        intent.putExtra("arg_filter_data", presenter.getFilterData());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * This callback and the two after it make no view change.
     */
    @Override
    public void onSelectedFollowedNewsOnly() {

    }

    @Override
    public void onSelectedNewsSource() {

    }

    @Override
    public void onSelectedPlayerPosition() {

    }
}
