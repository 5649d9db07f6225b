/*
 * Shows the player list for the sport stored in shared preferences, with a search box,
 * pull-to-refresh and an optional recent-players section. The activity serves as the presenter's
 * view: typing, refresh, retry, item taps and sport switching are forwarded to the presenter, and
 * results come back through startLoadPlayers, successLoadPlayers, failedLoadPlayers,
 * filterPerformed, showPlayersEmptyView and hideProgress. The visible list is rebuilt by
 * setAdapterNew, which merges the recent section with the full or filtered list. In onCreate,
 * initViews must come before setListeners, initListView and refreshList, because each of those
 * uses the views it finds.
 */
package com.teldavia.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.mvp.presenter.PlayersScreenPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.PlayersScreenView;
import com.teldavia.android.ui.adapter.player.PlayerInfoAdapter;
import com.teldavia.android.ui.adapter.player.PlayersMergeAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.view.ClearableEditText;
import com.teldavia.android.ui.view.IndexableListView;
import com.teldavia.android.utils.ActivityUtils;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;

public class PlayersScreenActivity extends DrawerActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, View.OnClickListener, PlayersScreenView {

    private static final String TAG = "PlayersScreenActivity";
    private IndexableListView mLvPlayers;
    private SwipeRefreshLayout mSwipeToRefresh;
    private ClearableEditText mEtSearch;
    private TextView mTvStatus;
    private PlayerInfoAdapter mPlayersAdapter;
    private PlayerInfoAdapter mRecentPlayersAdapter;
    private PlayersMergeAdapter mPlayersMergeAdapter;
    private ProgressBar mProgressBar;
    private static final String LIST_STATE = "listState";
    /**
     * Scroll state of the list, captured in onSaveInstanceState. It is applied once and then
     * cleared in updateRecentPlayers. refreshList, onRefresh and onRetryClicked each drop it, so a
     * reloaded list does not jump back to an old position.
     */
    private Parcelable mListState = null;

    /**
     * Package-private so the generated binder in the same package can assign it.
     */
    @InjectPresenter
    PlayersScreenPresenter presenter;

    @ProvidePresenter
    PlayersScreenPresenter providePlayersPresenter() {
        return new PlayersScreenPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.players_screen);

        String currentSport = SharedPreference.getData(this, "SPORT_ITEM");

        initViews();
        setListeners();
        // The title is the sport, a space, then the players string; onResume later tests it with
        // contains to detect a sport change.
        setToolbarTitle(currentSport + " " + getString(R.string.players));
        mEtSearch.setFuzz(80);
        mSwipeToRefresh.setColorSchemeResources(R.color.pl_green, R.color.pl_green_pressed, R.color.pl_light_green);
        mLvPlayers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard only when the user starts dragging the list by touch, not on
                // other scroll states.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Must run before refreshList: refreshList calls mPlayersAdapter.notifyDataSetChanged(),
        // and that field stays null until initListView creates the adapter.
        initListView();

        refreshList();

        showKeyboardIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        hideSoftKeyboard();
        presenter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setCurrentSport(SharedPreference.getData(this, "SPORT_ITEM"));
        // Detects a sport change made while this screen was hidden. Example: the title reads
        // "Tennis …" and preferences now hold "Golf", so contains is false; the list reloads and
        // the title is rewritten. If the sport is unchanged, only the adapters are rebuilt, which
        // refreshes the recent section.
        if (!mToolbarTitle.getText().toString().contains(presenter.getCurrentSport())) {
            refreshList();
            mToolbarTitle.setText(presenter.getCurrentSport() + " " + getString(R.string.players));
        } else {
            updateRecentPlayers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.players_screen_menu, menu);
        // The sport picker is a custom action view, so its clicks go to this activity's onClick
        // rather than through the menu item callbacks.
        View v = MenuItemCompat.getActionView(menu.findItem(R.id.action_select_sport));
        TextView btnSelectSport = v.findViewById(R.id.tv_select_sport);
        btnSelectSport.setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // If the list view does not exist, whatever state was stored earlier, possibly null, is
        // written instead.
        if (mLvPlayers != null) {
            mListState = mLvPlayers.onSaveInstanceState();
        }
        savedInstanceState.putParcelable(LIST_STATE, mListState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_sport:
                Intent intent = new Intent(this, SwitchSportActivity.class);
                startActivityForResult(intent, HomeActivity.REQUEST_SWITCH_SPORT);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh passes true, so startLoadPlayers keeps the list visible instead of
        // replacing it with the progress bar.
        if (mListState != null) {
            mListState = null;
        }
        presenter.loadPlayers(true);
        mTvStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the switch-sport request reloads; a cancelled picker leaves the
        // list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == HomeActivity.REQUEST_SWITCH_SPORT) {
            refreshList();
            mToolbarTitle.setText(presenter.getCurrentSport() + " " + getString(R.string.players));
        }
    }

    /**
     * The keyboard opens only when the launching intent carries the boolean extra set to true. A
     * missing intent, missing extras or absent key all leave it hidden, because getBoolean
     * defaults to false.
     */
    private void showKeyboardIfNeeded() {
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("arg_show_keyboard_after_opening")) {
                    mEtSearch.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        }
    }

    /**
     * When presenter.isExistsPlayers() is true the filtered list is shown, otherwise the full
     * list. The saved scroll state is applied after the new adapter is set, then discarded so a
     * later rebuild starts fresh.
     */
    private void updateRecentPlayers() {
        if (presenter.isExistsPlayers()) {
            setAdapterNew(presenter.getFilteredPlayers());
        } else {
            setAdapterNew(presenter.getPlayers());
        }
        if (mListState != null) {
            mLvPlayers.onRestoreInstanceState(mListState);
            mListState = null;
        }
    }

    private void refreshList() {
        // Clearing the text fires SearchFieldWatcher, which turns search mode off and filters with
        // an empty query before the list is emptied.
        mEtSearch.setText("");
        // Empties the presenter's list in place. The adapter built in initListView was given this
        // same list object, which is why notifying it is enough.
        presenter.getPlayers().clear();
        mPlayersAdapter.notifyDataSetChanged();
        mLvPlayers.setFastScrollEnabled(true);
        if (mListState != null) {
            mListState = null;
        }
        // Passing false makes startLoadPlayers hide the list behind the progress bar.
        presenter.loadPlayers(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of the merged adapter include the section separator views; only Player items reach
        // the presenter, so taps on other rows do nothing.
        if (mPlayersMergeAdapter.getItem(position) instanceof Player) {
            presenter.onItemClick((Player) mPlayersMergeAdapter.getItem(position));
        }
    }

    protected void hideSoftKeyboard() {
        ActivityUtils.hideKeyboard(this);
    }

    @Override
    public void onRetryClicked() {
        // The progress bar is shown here directly, because the refresh flag true makes
        // startLoadPlayers leave it and the list alone.
        mProgressBar.setVisibility(View.VISIBLE);
        if (mListState != null) {
            mListState = null;
        }
        presenter.loadPlayers(true);
    }

    @Override
    public void onSendFeedbackClicked(String feedbackText) {
        setZendeskFeedbackAdditionalInfo(feedbackText);
        onSendFeedback();
    }

    /**
     * Builds fresh adapters on every call and replaces mPlayersAdapter, so later
     * successLoadPlayers calls notify the new one. With a non-empty recent list and search mode
     * off, rows run: recent header, recent players, all-players header, then the given list.
     * Otherwise the given list stands alone. Example: 3 recent players and 50 players give 1 + 3 +
     * 1 + 50 = 55 rows; typing any query drops the headers and the recent section.
     */
    private void setAdapterNew(ArrayList<Player> playerInfos) {
        mPlayersAdapter = new PlayerInfoAdapter(PlayersScreenActivity.this, R.layout.player_list_item, playerInfos);
        mPlayersMergeAdapter = new PlayersMergeAdapter();

        if (presenter.getRecentPlayers() != null) {
            if (!presenter.getRecentPlayers().isEmpty() && !presenter.isInSearchMode()) {
                mRecentPlayersAdapter = new PlayerInfoAdapter(PlayersScreenActivity.this, R.layout.player_list_item, presenter.getRecentPlayers());
                final LayoutInflater inflater = LayoutInflater.from(PlayersScreenActivity.this);
                // Inflating against the list with attachToRoot false gives the header the list's
                // layout parameters without adding it to the list; the merge adapter supplies it
                // as a row.
                View separatorView = inflater.inflate(R.layout.player_list_header_separator, mLvPlayers, false);
                ((TextView) separatorView.findViewById(R.id.section_title)).setText(R.string.recent_players_section);
                mPlayersMergeAdapter.addView(separatorView);
                mPlayersMergeAdapter.addAdapter(mRecentPlayersAdapter);

                separatorView = inflater.inflate(R.layout.player_list_header_separator, mLvPlayers, false);
                ((TextView) separatorView.findViewById(R.id.section_title)).setText(R.string.all_players_section);
                mPlayersMergeAdapter.addView(separatorView);
            }
        }
        // The adapter gets the current query lowercased; it is empty when no search is active.
        mPlayersAdapter.setSearchString(mEtSearch.getText().toString().toLowerCase());
        mPlayersMergeAdapter.addAdapter(mPlayersAdapter);
        mLvPlayers.setAdapter(mPlayersMergeAdapter);
        mPlayersMergeAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every edit and reads the field's current text rather than the s argument. It sets
     * search mode, which setAdapterNew uses to hide the recent section, swaps the trailing icon,
     * then asks the presenter to filter.
     */
    private class SearchFieldWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!mEtSearch.getText().toString().isEmpty()) {
                presenter.setInSearchMode(true);
                // The cancel icon appears on the right only while there is text to clear.
                mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search, 0, R.drawable.cancel_btn, 0);
            } else {
                presenter.setInSearchMode(false);
                mEtSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search, 0, 0, 0);
            }
            presenter.processFilter(mEtSearch.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void initViews() {
        mLvPlayers = findViewById(R.id.players_screen_list);
        mSwipeToRefresh = findViewById(R.id.swipe_refresh_players);
        mEtSearch = findViewById(R.id.et_search_query);
        mTvStatus = findViewById(R.id.tv_status);
        mProgressBar = findViewById(R.id.pb_players_search);
    }

    private void setListeners() {
        mEtSearch.addTextChangedListener(new SearchFieldWatcher());
        mSwipeToRefresh.setOnRefreshListener(this);
        mLvPlayers.setOnItemClickListener(this);
    }

    private void initListView() {
        mLvPlayers.setTextFilterEnabled(true);
        mLvPlayers.setFastScrollEnabled(true);

        // A plain adapter over the presenter's own list; setAdapterNew later replaces it with a
        // merge adapter.
        mPlayersAdapter = new PlayerInfoAdapter(PlayersScreenActivity.this, R.layout.player_list_item, presenter.getPlayers());
        mLvPlayers.setAdapter(mPlayersAdapter);

    }

    @Override
    public void startLoadPlayers(boolean isRefresh) {
        // A first load (isRefresh false) swaps the list for the progress bar. On a refresh the
        // list stays on screen under the swipe spinner. In both cases the loading message shows
        // and trackPlayerListView runs.
        if (!isRefresh) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLvPlayers.setVisibility(View.GONE);
        }
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(getString(R.string.loading_msg));
        presenter.trackPlayerListView();
    }

    @Override
    public void failedLoadPlayers(ErrorType errorType, BaseServerEvent event) {
        // The event is cast according to errorType: network, timeout and server errors expect a
        // NetworkErrorEvent, and alerts expect a ServerAlertEvent. A mismatched pair throws
        // ClassCastException, and any other value does nothing.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT: {
                showNetworkErrorDialog((NetworkErrorEvent) event);
                break;
            }
            case SERVER_ERROR: {
                handleServerError((NetworkErrorEvent) event);
                break;
            }
            case SERVER_ALERT: {
                handleServerAlert((ServerAlertEvent) event);
                break;
            }
        }
    }

    @Override
    public void successLoadPlayers() {
        // Only notifies the current adapter; restoring the list's visibility is left to
        // hideProgress.
        mPlayersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPlayersEmptyView() {
        mLvPlayers.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(getString(R.string.no_search_results));
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        mLvPlayers.setVisibility(View.VISIBLE);
        // Also ends the pull-to-refresh spinner, if one is running.
        if (mSwipeToRefresh != null) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void filterPerformed(boolean isFiltered) {
        // Example: a query matching 4 players arrives with isFiltered true, so 4 rows show and the
        // status text hides. A query matching none leaves the filtered list empty, so the list
        // hides and the no-results message shows. The visibility check below reads the filtered
        // list in both branches.
        if (isFiltered) {
            setAdapterNew(presenter.getFilteredPlayers());
        } else {
            setAdapterNew(presenter.getPlayers());
        }
        // In case of empty search results - show appropriate message.
        if (!presenter.getFilteredPlayers().isEmpty()) {
            mLvPlayers.setVisibility(View.VISIBLE);
            mTvStatus.setVisibility(View.GONE);
        } else {
            mLvPlayers.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(getString(R.string.no_search_results));

        }
    }
}
