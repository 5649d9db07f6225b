/*
 * Shows a list of experts for one position, filtered by a week spinner and a position spinner, and
 * opens a user's profile when a row is tapped. loadExperts starts a PlayerLineInfoThread for the
 * chosen week, and the thread reports back through UpdateArray, which either shows a
 * NetworkErrorDialog (whose retry calls loadExperts again) or fills the list. The last result is
 * kept in mCurrentData, so changing the position spinner only swaps the list contents from that
 * data and makes no request. The mFirstWeekSelect flag ties the two paths together: while it is
 * still true, a successful result fills both spinners, and the week spinner's first selection
 * callback clears it instead of starting a reload.
 */
package com.teldavia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldavia.android.R;
import com.teldavia.android.adapter.ExpertsAdapter;
import com.teldavia.android.adapter.LinesExpertsSpinnerAdapter;
import com.teldavia.android.dialog.NetworkErrorDialog;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.model.Expert;
import com.teldavia.android.model.ExpertsData;
import com.teldavia.android.model.LinesData;
import com.teldavia.android.utils.NetworkErrorTypes;

import java.util.ArrayList;

public class ExpertsActivity extends DrawerActivity
        implements IPlayerLineView, NetworkErrorDialog.OnNetworkErrorDialogActionsPerformed
{
    private static final String TAG = ExpertsActivity.class.getSimpleName();

    private Spinner mWeeks;
    private Spinner mLines;
    private ListView mLvExperts;
    private TextView mEmptyView;

    private PlayerLineInfoThread mWorkThread;
    private ExpertsAdapter mAdapter;
    /**
     * Last successful or failed result from the worker thread; the position spinner and the help
     * menu read it, and both do nothing while it is null.
     */
    private ExpertsData mCurrentData;
    /**
     * Stays true until the week spinner fires its first selection callback; until then UpdateArray
     * rebuilds both spinners from the server data.
     */
    private boolean mFirstWeekSelect = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        mWeeks = (Spinner)  findViewById(R.id.weeks);
        mLines = (Spinner) findViewById(R.id.lines);
        mLvExperts = (ListView) findViewById(R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);

        mLines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Selections that arrive before any result has been delivered are ignored, because
                // there is no data to filter yet.
                if(mCurrentData != null)
                {
                    final LinesData.PositionName selectedPositionName = (LinesData.PositionName) parent.getItemAtPosition(position);
                    // Looks up the experts stored under the chosen position's key in the cached
                    // result, then scrolls the list back to its top.
                    mAdapter.updateData(mCurrentData.data.experts.get(selectedPositionName.key));
                    mLvExperts.setSelectionAfterHeaderView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        mWeeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first selection comes from filling the spinner, not from the user.
                if(!mFirstWeekSelect)
                {
                    loadExperts();
                } else
                {
                    mFirstWeekSelect = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Starts with an empty list; rows appear only when updateData is called with a result.
        mAdapter = new ExpertsAdapter(this, new ArrayList<Expert>(), getDisplayImageOptionsForUserImage());
        // The empty view appears while the adapter has no rows, and its text is replaced by the
        // server's emptyText on each successful load.
        mLvExperts.setEmptyView(findViewById(android.R.id.empty));
        mLvExperts.setAdapter(mAdapter);
        mLvExperts.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final ExpertsAdapter adapter = (ExpertsAdapter)parent.getAdapter();
                final Expert selectedExpert = adapter.getItem(position);
                openUserProfile(selectedExpert.id);
            }
        });

        // On the first load the week spinner has no adapter yet, so loadExperts sends "0" as the
        // week.
        loadExperts();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent for this already-running activity reloads the data using the week currently
        // selected.
        loadExperts();
    }

    @Override
    public void onBackPressed()
    {
        // Closes the inherited alert dialog, if it is open, before the normal back handling runs.
        if(mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void UpdateArray(Object result, boolean isMoreItems, final NetworkErrorTypes errorType, final String errorMessage)
    {
        // Stored on the calling thread before the UI work is posted, so the later switch reads
        // this same result.
        mCurrentData = (ExpertsData)result;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideProgressDialog();
                // Each error type shows the error dialog with its own message; only NO_ERROR
                // touches the spinners and the list.
                switch(errorType)
                {
                    case NO_INTERNET_CONNECTION:
                        showNetworkErrorDialog(getString(R.string.no_internet_connection_message));
                        break;
                    case SERVER_ERROR:
                        // A message sent by the server is preferred, and the generic server error
                        // text is used only when it is null.
                        showNetworkErrorDialog(errorMessage != null ? errorMessage : getString(R.string.server_error_message));
                        break;
                    case CONNECTION_TIMEOUT:
                        showNetworkErrorDialog(getString(R.string.retry_data_load));
                        break;
                    case NO_ERROR:
                        mEmptyView.setText(mCurrentData.data.emptyText);
                        // While no week selection callback has fired yet, the spinners are
                        // (re)built from this result, so the server decides which weeks and
                        // positions are offered.
                        if (mFirstWeekSelect)
                        {
                            final ArrayAdapter<String> weeksSpinnerAdapter = new ArrayAdapter<String>(ExpertsActivity.this, R.layout.spinner_lines_item, mCurrentData.data.weekAvailable);
                            mWeeks.setAdapter(weeksSpinnerAdapter);

                            try
                            {
                                // Try to select selected week.
                                if(!"".equals(mCurrentData.data.week))
                                {
                                    final int spinnerPosition = weeksSpinnerAdapter.getPosition(mCurrentData.data.week);
                                    mWeeks.setSelection(spinnerPosition);
                                }
                            } catch(IndexOutOfBoundsException e)
                            {
                                // If selecting the reported week throws, the first week is
                                // selected instead.
                                mWeeks.setSelection(0);
                            }

                            final LinesExpertsSpinnerAdapter linesSpinnerAdapter = new LinesExpertsSpinnerAdapter(ExpertsActivity.this, R.layout.spinner_lines_item, mCurrentData.data.positionNames);
                            mLines.setAdapter(linesSpinnerAdapter);
                        }

                        // Uses whatever position the spinner currently shows (its first entry
                        // right after a rebuild) to choose which experts to list.
                        final LinesData.PositionName selectedPositionName = (LinesData.PositionName) mLines.getSelectedItem();
                        mAdapter.updateData(mCurrentData.data.experts.get(selectedPositionName.key));
                        mLvExperts.setSelectionAfterHeaderView();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Interrupts a worker that is still running when the screen goes to the background.
        if(mWorkThread != null && mWorkThread.isAlive() && !mWorkThread.isInterrupted())
        {
            mWorkThread.interrupt();
        }
    }

    private void openUserProfile(String userId)
    {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("SELECTED_USER_ID", userId);
        startActivity(intent);
    }

    private void loadExperts()
    {
        // The static flag is shared by every PlayerLineInfoThread, so while any run is active this
        // call starts nothing and shows no progress dialog.
        if (!PlayerLineInfoThread.allreadyRunning)
        {
            // Letz start loading.
            showProgressDialog(getString(R.string.loading_dialog_header), getString(R.string.loading_experts_msg));
            // The selected week's text is sent as the week, or "0" when nothing is selected yet.
            mWorkThread = new PlayerLineInfoThread(this, 12, mWeeks.getSelectedItem() == null ? "0" : mWeeks.getSelectedItem().toString());
            mWorkThread.start();
        }
    }

    private DisplayImageOptions getDisplayImageOptionsForUserImage()
    {
        // User photos are cached on disk and in memory, show the same placeholder while loading,
        // for an empty URI and on failure, are downsampled by powers of two, drawn with rounded
        // corners and decoded as RGB_565 to halve memory per pixel compared with ARGB_8888.
        return new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .resetViewBeforeLoading(true)
            .showImageOnLoading(R.drawable.ic_user_no_image)
            .showImageForEmptyUri(R.drawable.ic_user_no_image)
            .showImageOnFail(R.drawable.ic_user_no_image)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new RoundedBitmapDisplayer(67))
            .handler(new Handler())
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            // Help is handled here; every other item goes to the drawer base class.
            case R.id.action_help:
                onHelpMenuCLick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRetryClicked()
    {
        // Retry from the network error dialog repeats the same load for the current week.
        loadExperts();
    }

    @Override
    public void onSendFeedbackClicked()
    {
        super.onSendFeedback();
    }

    private void onHelpMenuCLick()
    {
        // Show help text.
        if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.data.helpText))
        {
            InfoDialog dialog = InfoDialog.newInstance(mCurrentData.data.helpText);
            dialog.show(getSupportFragmentManager(), "experts_help_dialog");
        }
    }

    private void showNetworkErrorDialog(String errorMessage)
    {
        NetworkErrorDialog dialog = NetworkErrorDialog.newInstance(this, errorMessage);
        dialog.show(getSupportFragmentManager(), "");
    }
}
