/*
 * Lists player lines for the stored sport, with one spinner for game ranges and one for position
 * names. LinesPresenter does the loading: the activity asks it to load for the selected game
 * range, and it reports back through the LinesView callbacks, after which the activity reads the
 * results from presenter.getLinesData(). When the presenter flags a first game-range selection, a
 * successful load rebuilds both spinners from the data. Otherwise, a load or a change of position
 * only swaps the list contents and the line-name header. Network and server errors come either
 * from the presenter or as event-bus events, and each one resets the progress bar.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.GameRangeAvailableItem;
import com.teldavia.android.model.Lines;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.mvp.presenter.LinesPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.LinesView;
import com.teldavia.android.ui.adapter.LinesAdapter;
import com.teldavia.android.ui.adapter.LinesExpertsSpinnerAdapter;
import com.teldavia.android.ui.adapter.SpinnerAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LinesActivity extends DrawerActivity implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, LinesView, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = LinesActivity.class.getSimpleName();
    @InjectPresenter
    LinesPresenter presenter;
    @ProvidePresenter
    LinesPresenter provideLinesPresenter() { return new LinesPresenter(this);}

    /**
     * Starts empty, and its rows are replaced with updateData whenever lines for a position are
     * loaded or chosen.
     */
    private LinesAdapter mAdapter;
    /**
     * Its selected position is what every loadLines(int) call here passes.
     */
    private Spinner mGameRanges;
    /**
     * Each item is a LinesData.PositionName whose key looks up that position's list in data.lines.
     */
    private Spinner mLines;
    private ListView mLvLines;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private CustomSwipeRefreshLayout mSwipeToRefresh;
    /**
     * Header holding the line name; it is hidden while loading and shown once lines exist.
     */
    private LinearLayout mLlLinesInfo;
    private TextView mTvLineName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lines);
        // Views must be found before listeners and the adapter are attached to them, and the load
        // request comes last so its callbacks find everything set up.
        initViews();

        setListeners();
        initListAdapter();
        setScreenTitle();
        // No adapter is set on the game range spinner yet, so the position passed here is
        // AdapterView.INVALID_POSITION (-1).
        presenter.loadLines(mGameRanges.getSelectedItemPosition());
    }

    private void initViews() {
        mGameRanges = (Spinner) findViewById(R.id.sp_game_ranges);
        mLines = (Spinner) findViewById(R.id.lines);
        mLvLines = (ListView) findViewById(R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_lines);
        mSwipeToRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_to_refresh_layout);
        mLlLinesInfo = (LinearLayout) findViewById(R.id.ll_lines_info);
        mTvLineName = (TextView) findViewById(R.id.tv_line_name);
    }

    private void setListeners() {
        mLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The presenter hears of the choice first, and then the header is refreshed from
                // the data that is already loaded.
                presenter.onLinesItemSelected(position);
                presenter.trackEvent("SelectPositionHeaderMenu");
                if(presenter.getLinesData() != null && presenter.getLinesData().data.lines != null) {
                    mLlLinesInfo.setVisibility(View.VISIBLE);
                    // The header shows the name of the first entry for the selected position key,
                    // so that list needs at least one entry.
                    mTvLineName.setText(presenter.getLinesData().data.lines
                            .get(((LinesData.PositionName) mLines.getSelectedItem()).key).get(0).line.name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mGameRanges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the presenter is told of this choice; the onGameRangeSelected callback on
                // this screen does nothing.
                presenter.onGameRangeItemSelected(position);
                presenter.trackEvent("SelectWeekHeaderMenu");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A pull gesture leads to onRefresh below.
        mSwipeToRefresh.setOnRefreshListener(this);
    }

    private void initListAdapter() {
        mAdapter = new LinesAdapter(this, new ArrayList<Lines>(), options);
        // The ListView shows this view whenever the adapter has no rows; emptyLinesLoaded sets its
        // text.
        mLvLines.setEmptyView(findViewById(android.R.id.empty));
        mLvLines.setAdapter(mAdapter);
        mLvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Lines item = ((LinesAdapter) parent.getAdapter()).getItem(position);
                // Opens the tapped player's profile, passing the numeric id as a string and
                // "lines" as the source label.
                Utils.openUserProfile(LinesActivity.this, String.valueOf(item.player.id),
                        item.player.name, "lines");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so it matches the time the
        // screen is visible.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a successful return from the sport switch screen started with
        // HomeActivity.REQUEST_SWITCH_SPORT.
        if (resultCode == RESULT_OK && requestCode == HomeActivity.REQUEST_SWITCH_SPORT) {
            String currentSport = SharedPreference.getData(this, "SPORT_ITEM");
            // If the new sport has lines, both spinners are cleared and the first-selection flag
            // is reset, so that successLoadLines rebuilds them for that sport. Otherwise this
            // screen is replaced by HomeActivity.
            if (ConfigManager.getInstance().isLinesEnabledForSport(currentSport)) {
                setScreenTitle();
                mGameRanges.setAdapter(null);
                mLines.setAdapter(null);
                presenter.setFirstGameRangeSelect(true);
                presenter.loadLines();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any alert that is still showing before the normal back handling finishes the
        // screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void onConnectionError(final Object object, final boolean isBgForeground,
                                  final NetworkErrorTypes errorType, final String errorMessage,
                                  final NetworkErrorEvent event) {
        // Posted to the UI thread because views may only be changed there; runOnUiThread runs it
        // at once if already on that thread.
        LinesActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mLvLines.setVisibility(View.VISIBLE);
                // Only a missing connection or a timeout opens the retry dialog; other error types
                // just bring the list back.
                switch (errorType) {
                    case NO_INTERNET_CONNECTION:
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(event);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                onHelpMenuCLick();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRetryClicked() {
        // Retry reloads for the game range selected at the moment.
        presenter.loadLines(mGameRanges.getSelectedItemPosition());
    }

    @Override
    public void onSendFeedbackClicked(final String additionalInfo) {
        // Stores the extra info from the dialog before the feedback flow starts.
        setZendeskFeedbackAdditionalInfo(additionalInfo);
        onSendFeedback();
    }

    @Subscribe
    public void onServerError(final NetworkErrorEvent event) {
        handleServerError(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mLvLines.setVisibility(View.VISIBLE);
            }
        });
    }

    private void trackContentView(String sportName) {
        PLTrackingHelper helper = new PLTrackingHelper(LinesActivity.this);
        Map<String, String> map = new HashMap<>();
        // The value is "Game Range " followed by the name of the selected item, or "Game Range 0"
        // when nothing is selected. The sport name goes under the "position" key.
        map.put("game_range", "Game Range "
                + (mGameRanges.getSelectedItem() == null ? "0"
                : ((GameRangeAvailableItem) mGameRanges.getSelectedItem()).getName()));
        map.put("position", sportName);

        helper.trackContentView("Lines", map);
    }

    private void setScreenTitle() {
        String title = getResources().getString(R.string.lines_header);
        // The stored sport name is followed by the header text, so a sport "Golf" with header
        // "Lines" gives "Golf Lines".
        String sportToolbarName = SharedPreference.getData(this, "SPORT_ITEM") + " " + getResources().getString(R.string.lines_header);
        mToolbarTitle.setText(sportToolbarName);
    }

    private void onHelpMenuCLick() {
        // The help dialog opens only after data has loaded and has non-empty help text; otherwise
        // the tap does nothing.
        if(presenter.getLinesData() != null && !TextUtils.isEmpty(presenter.getLinesData().data.helpText)) {
            final InfoDialog fragment = InfoDialog.newInstance(presenter.getLinesData().data.helpText);
            fragment.show(getSupportFragmentManager(), "lines_help_dialog");
        }
    }

    @Override
    public void startLoadLines() {
        // During a swipe refresh the swipe layout's own indicator shows progress, so the progress
        // bar and the list are left as they are.
        if(!mSwipeToRefresh.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLvLines.setVisibility(View.GONE);
            mLlLinesInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void failedLoadLines(ErrorType errorType, BaseServerEvent serverError) {
        // The casts need a NetworkErrorEvent for NO_INTERNET, CONNECTION_TIMEOUT and SERVER_ERROR,
        // and a ServerAlertEvent for SERVER_ALERT. Any other ErrorType is ignored.
        switch (errorType) {
            case NO_INTERNET:
            case CONNECTION_TIMEOUT:
                showNetworkErrorDialog((NetworkErrorEvent) serverError);
                break;
            case SERVER_ERROR:
                handleServerError((NetworkErrorEvent) serverError);
                break;
            case SERVER_ALERT:
                handleServerAlert((ServerAlertEvent) serverError);
                break;
        }
    }

    @Override
    public void successLoadLines() {
        // Spinner adapters are rebuilt only when the presenter flags a first game-range selection,
        // as it does after the sport switch. Later loads keep both spinners and only refresh the
        // list.
        if(presenter.isFirstGameRangeSelect()) {
            //set game range data
            SpinnerAdapter gameRangeAdapter = new SpinnerAdapter(this, R.layout.spinner_lines_item,
                    presenter.getLinesData().data.gameRangesAvailable);
            mGameRanges.setAdapter(gameRangeAdapter);
            //select the current game range
            final GameRangeAvailableItem item = gameRangeAdapter.getItemById(presenter.getLinesData().data.gameRange);
            if(item != null) {
                mGameRanges.setSelection(gameRangeAdapter.getPosition(item));
            } else {
                mGameRanges.setSelection(0);
            }
            //set position names
            LinesExpertsSpinnerAdapter linesAdapter = new LinesExpertsSpinnerAdapter(this,
                    R.layout.spinner_lines_item,
                    presenter.getLinesData().data.positionNames);
            // A fresh adapter selects its first item. The list below then shows the lines for the
            // first position name, e.g. with positionNames [A, B] it shows data.lines.get(A.key).
            mLines.setAdapter(linesAdapter);
        }
        //update lines
        mAdapter.updateData(presenter.getLinesData().data.lines.get(((LinesData.PositionName) mLines.getSelectedItem()).key));
        // Scrolls back to the top for the new rows.
        mLvLines.setSelection(0);
        if(presenter.getLinesData() != null && presenter.getLinesData().data.lines != null) {
            mLlLinesInfo.setVisibility(View.VISIBLE);
            mTvLineName.setText(presenter.getLinesData().data.lines
                    .get(((LinesData.PositionName) mLines.getSelectedItem()).key).get(0).line.name);
        }
        // Tracked only after a successful load, so the event carries the game range that is now
        // selected.
        trackContentView(SharedPreference.getData(this, "SPORT_ITEM"));
    }

    @Override
    public void emptyLinesLoaded(String message) {
        // Only the text is set here; the ListView shows the empty view by itself while the adapter
        // is empty.
        mEmptyView.setText(message);
    }

    @Override
    public void onGameRangeSelected(int position) {

    }

    @Override
    public void onLineSelected(int position) {
        // Uses the item at the given position rather than the current selection, and shows its
        // lines from data already loaded without asking the presenter to load again.
        mAdapter.updateData(presenter.getLinesData().data.lines.get(((LinesData.PositionName) mLines.getItemAtPosition(position)).key));
        mLvLines.setSelection(0);
    }

    @Override
    public void hideProgress() {
        // Stops the swipe indicator if a pull started this load; the progress bar is hidden and
        // the list shown in every case.
        if(mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        mProgressBar.setVisibility(View.GONE);
        mLvLines.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Sets refreshing before loading, so startLoadLines sees isRefreshing() and keeps the
        // progress bar hidden.
        mSwipeToRefresh.setRefreshing(true);
        presenter.loadLines(mGameRanges.getSelectedItemPosition());
    }
}
