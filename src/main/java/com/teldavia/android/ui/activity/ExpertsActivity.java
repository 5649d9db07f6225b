/*
 * Shows ranked experts for one game range and one position. ExpertsPresenter holds the last
 * response; successLoadExperts builds both spinners from it only when the presenter's first-select
 * flag is set, and otherwise just refills the list for the selected position. Spinner picks,
 * retry, swipe refresh and a sport switch all go back to the presenter, and its callbacks switch
 * between the progress bar and the list. Failures are routed by ErrorType to inherited handlers
 * for network errors, server errors and server alerts.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.ProvidePresenter;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.BaseServerEvent;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.Expert;
import com.teldavia.android.model.GameRangeAvailableItem;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.mvp.presenter.ExpertsPresenter;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.ExpertsView;
import com.teldavia.android.ui.adapter.ExpertsAdapter;
import com.teldavia.android.ui.adapter.LinesExpertsSpinnerAdapter;
import com.teldavia.android.ui.adapter.SpinnerAdapter;
import com.teldavia.android.ui.dialog.NetworkErrorDialog;
import com.teldavia.android.ui.view.CircleBitmapDisplayer;
import com.teldavia.android.utils.CustomSwipeRefreshLayout;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

/**
 * Experts leaderboard for the sport stored under "SPORT_ITEM", with a game-range spinner and a
 * position spinner, laid out like the lines screen. Loading goes through ExpertsPresenter, which
 * reports back through the ExpertsView callbacks.
 */
public class ExpertsActivity extends DrawerActivity implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed, ExpertsView, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ExpertsActivity.class.getSimpleName();
    /**
     * Package-private so the generated binder in this package can assign it.
     */
    @InjectPresenter
    ExpertsPresenter presenter;
    /**
     * Called by the binder's providePresenter, passing this activity to the presenter as its
     * context.
     */
    @ProvidePresenter
    ExpertsPresenter provideExpertsPresenter() { return new ExpertsPresenter(this);}

    private ExpertsAdapter mAdapter;
    private Spinner mGameRanges;
    private Spinner mLines;
    private ListView mLvExperts;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private CustomSwipeRefreshLayout mSwipeToRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts);
        // Views are looked up first, since the listener and adapter setup below use these fields.
        initViews();

        setListeners();
        initListAdapter();
        setScreenTitle();
        // The game-range spinner has no adapter yet, so the presenter loads without a range.
        presenter.loadExperts(mGameRanges.getSelectedItemPosition());
    }

    private void initViews() {
        mGameRanges = (Spinner) findViewById(R.id.sp_game_ranges);
        mLines = (Spinner) findViewById(R.id.lines);
        mLvExperts = (ListView) findViewById(R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_experts);
        mSwipeToRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_to_refresh_layout);
    }

    private void setListeners() {
        // A position pick goes to the presenter and is tracked; it can also fire on its own once a
        // new adapter lays out, as the spinner then selects its first item.
        mLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                presenter.onExpertSelected(position);
                presenter.trackEvent("SelectPositionHeaderMenu");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A game-range pick is handled the same way under its own tracking label; the setSelection
        // calls in successLoadExperts reach this listener too.
        mGameRanges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                presenter.onGameRangeItemSelected(position);
                presenter.trackEvent("SelectWeekHeaderMenu");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSwipeToRefresh.setOnRefreshListener(this);
    }

    private void initListAdapter() {
        // The adapter starts empty and is refilled through updateData after each load.
        mAdapter = new ExpertsAdapter(this, new ArrayList<Expert>(), getDisplayImageOptionsForUserImage());
        // The empty view shows the server's empty text whenever the chosen position has no experts.
        mLvExperts.setEmptyView(findViewById(android.R.id.empty));
        mLvExperts.setAdapter(mAdapter);
        mLvExperts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row opens that member's profile.
                Expert item = ((ExpertsAdapter) parent.getAdapter()).getItem(position);
                Utils.openUserProfile(ExpertsActivity.this, item.id);
            }
        });
    }

    /**
     * Member images: the no-image drawable while loading, for an empty URL and on failure, drawn
     * as a circle.
     */
    private DisplayImageOptions getDisplayImageOptionsForUserImage() {
        // Images are cached in memory and on disk, decoded at a power-of-two downscale in RGB_565
        // (two bytes per pixel, no alpha), and the Handler is made on the calling main thread for
        // display callbacks.
        return new DisplayImageOptions.Builder()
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
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session and the presenter start here and stop in onStop, so each start has
        // a matching stop.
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
        // Request code 305 is the sport switch. Experts of the new sport are loaded with fresh
        // spinners, or the feed replaces this screen when the sport has no experts.
        if (resultCode == RESULT_OK && requestCode == HomeActivity.REQUEST_SWITCH_SPORT) {
            String currentSport = SharedPreference.getData(this, "SPORT_ITEM");
            if (ConfigManager.getInstance().isExpertsEnabledForSport(currentSport)) {
                setScreenTitle();
                // Clearing both adapters and setting the first-select flag makes the next
                // successLoadExperts build spinners from the new sport's ranges and positions
                // instead of keeping the old ones.
                mGameRanges.setAdapter(null);
                mLines.setAdapter(null);
                presenter.setFirstGameRangeSelect(true);
                presenter.loadExperts();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A shown alert is dismissed before the screen closes, so it is not left attached to a
        // finishing activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The help item is handled in onOptionsItemSelected; other items fall through to the
        // parent class's handling.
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
        // Retry reloads with the range position currently selected, the same call as onCreate and
        // a swipe refresh.
        presenter.loadExperts(mGameRanges.getSelectedItemPosition());
    }

    @Override
    public void onSendFeedbackClicked(final String additionalInfo) {
        // The extra info from the error dialog is stored first, so the feedback sent next can
        // carry it.
        setZendeskFeedbackAdditionalInfo(additionalInfo);
        onSendFeedback();
    }

    private void setScreenTitle() {
        // The title is the stored sport, a space, then the experts_header string.
        mToolbarTitle.setText(SharedPreference.getData(this, "SPORT_ITEM") + " " + getString(R.string.experts_header));
    }

    private void onHelpMenuCLick() {
        // Help shows only once loaded data has non-empty help text.
        if (presenter.getExpertsData() != null && !TextUtils.isEmpty(presenter.getExpertsData().data.helpText)) {
            final InfoDialog fragment = InfoDialog.newInstance(presenter.getExpertsData().data.helpText);
            fragment.show(getSupportFragmentManager(), "experts_help_dialog");
        }
    }

    @Override
    public void startLoadExperts() {
        // A swipe refresh shows its own indicator, so the list stays as it is.
        if (!mSwipeToRefresh.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLvExperts.setVisibility(View.GONE);
        }
    }

    @Override
    public void failedLoadExperts(ErrorType errorType, BaseServerEvent serverError) {
        // NO_INTERNET, CONNECTION_TIMEOUT and SERVER_ERROR arrive with a NetworkErrorEvent and
        // SERVER_ALERT with a ServerAlertEvent, which the casts rely on; any other ErrorType shows
        // nothing.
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
    public void successLoadExperts() {
        // Set before the list is filled, on every success, so the empty text matches the response
        // being shown.
        mEmptyView.setText(presenter.getExpertsData().data.emptyText);
        // Spinners are built only when the presenter's first-select flag is set, as after a sport
        // switch; otherwise the existing spinners stay and only the list is refreshed.
        if (presenter.isFirstGameRangeSelect()) {
            SpinnerAdapter gameRangeAdapter = new SpinnerAdapter(this, R.layout.spinner_lines_item,
                    presenter.getExpertsData().data.gameRangesAvailable);
            mGameRanges.setAdapter(gameRangeAdapter);
            // Falls back to the first range when the response's game range is not available.
            final GameRangeAvailableItem item = gameRangeAdapter.getItemById(presenter.getExpertsData().data.gameRange);
            if (item != null) {
                mGameRanges.setSelection(gameRangeAdapter.getPosition(item));
            } else {
                mGameRanges.setSelection(0);
            }
            LinesExpertsSpinnerAdapter positionsAdapter = new LinesExpertsSpinnerAdapter(this,
                    R.layout.spinner_lines_item,
                    presenter.getExpertsData().data.positionNames);
            // Right after setAdapter a non-empty spinner already selects its first position, so
            // the getSelectedItem call below returns a PositionName.
            mLines.setAdapter(positionsAdapter);
        }
        // The list shows only the experts stored under the selected position's key, which is the
        // first position right after the spinners are rebuilt.
        mAdapter.updateData(presenter.getExpertsData().data.experts.get(((LinesData.PositionName) mLines.getSelectedItem()).key));
        // Scrolls back to the top so a new list does not open at the old offset.
        mLvExperts.setSelection(0);
    }

    @Override
    public void emptyExpertsLoaded(String emptyText) {
        // Only the empty text changes; the list keeps whatever updateData gave it last.
        mEmptyView.setText(emptyText);
    }

    @Override
    public void onExpertSelected(int position) {
        // Uses the item at the position passed in rather than getSelectedItem, so the list follows
        // that position.
        mAdapter.updateData(presenter.getExpertsData().data.experts.get(((LinesData.PositionName) mLines.getItemAtPosition(position)).key));
        mLvExperts.setSelection(0);
    }

    @Override
    public void onGameRangeSelected(int position) {

    }

    @Override
    public void clearListOnServerException() {
        // After a failed reload no experts of the previous range stay listed.
        mAdapter.updateData(new ArrayList<Expert>());
    }

    @Override
    public void hideProgress() {
        // Ends whichever indicator was used: the swipe spinner for a refresh, the progress bar
        // otherwise, and the list is shown again either way.
        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        mProgressBar.setVisibility(View.GONE);
        mLvExperts.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // The refresh flag is set before loading so startLoadExperts sees it and keeps the list
        // visible instead of showing the progress bar.
        mSwipeToRefresh.setRefreshing(true);
        presenter.loadExperts(mGameRanges.getSelectedItemPosition());
    }
}
