/*
 * Lets the user pick one of four sports with checkboxes. onCreate checks the box matching the
 * sport saved under SPORT_ITEM and colours its title, and only then attaches listeners, so
 * restoring the saved choice does not count as a new one. A change on any box clears the others,
 * writes the sport code under both NEWS_TYPE and SPORT_ITEM, records a view, returns RESULT_OK and
 * finishes. A Flurry session runs from onStart to onStop.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;

public class SwitchSportActivity extends DrawerActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCbNFLSport;
    private CheckBox mCbMLBSport;
    private CheckBox mCbNBASport;
    private CheckBox mCbNHLSport;

    private TextView mTvNFLTitle;
    private TextView mTvNBATitle;
    private TextView mTvNHLTitle;
    private TextView mTvMLBTitle;


    /**
     * Holds the four boxes in the order findViews adds them, for uncheckOtherSports to walk.
     */
    private ArrayList<CheckBox> mInitializedSportsCbs = new ArrayList<>();


    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.switch_sport_activity);

        setToolbarTitle(getString(R.string.sports));

        findViews();
        // Must run before setListeners; with listeners attached, setChecked here would call
        // saveSport and close the screen at once.
        initSelectedSport();
        setListeners();
    }

    private void findViews() {
        mTvNFLTitle = (TextView) findViewById(R.id.tv_nfl_title);
        mTvMLBTitle = (TextView) findViewById(R.id.tv_mlb_title);
        mTvNBATitle = (TextView) findViewById(R.id.tv_nba_title);
        mTvNHLTitle = (TextView) findViewById(R.id.tv_nhl_title);
        mCbNFLSport = (CheckBox) findViewById(R.id.cb_nfl_sport);
        mCbMLBSport = (CheckBox) findViewById(R.id.cb_mlb_sport);
        mCbNBASport = (CheckBox) findViewById(R.id.cb_nba_sport);
        mCbNHLSport = (CheckBox) findViewById(R.id.cb_nhl_sport);
        mInitializedSportsCbs.add(mCbNFLSport);
        mInitializedSportsCbs.add(mCbMLBSport);
        mInitializedSportsCbs.add(mCbNBASport);
        mInitializedSportsCbs.add(mCbNHLSport);
    }

    private void setListeners() {
        mCbNFLSport.setOnCheckedChangeListener(this);
        mCbMLBSport.setOnCheckedChangeListener(this);
        mCbNBASport.setOnCheckedChangeListener(this);
        mCbNHLSport.setOnCheckedChangeListener(this);
    }

    private void saveSport(String sport) {
        uncheckOtherSports(sport);
        // NEWS_TYPE and SPORT_ITEM receive the same code, for example NFL.
        SharedPreference.putData(this, "NEWS_TYPE", sport);
        SharedPreference.putData(this, "SPORT_ITEM", sport);

        //tracking
        final PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        plTrackingHelper.trackContentView("SelectSportNav", null);
        setResult(RESULT_OK);
        finish();
    }

    private void initSelectedSport() {
        final String sportItem = SharedPreference.getData(this, "SPORT_ITEM");
        // A saved value other than the four codes leaves every box unchecked and every title
        // uncoloured.
        switch (sportItem) {
            case "NFL":
                mCbNFLSport.setChecked(true);
                mTvNFLTitle.setTextColor(getResources().getColor(R.color.pl_green));
                break;
            case "MLB":
                mCbMLBSport.setChecked(true);
                mTvMLBTitle.setTextColor(getResources().getColor(R.color.pl_green));
                break;
            case "NBA":
                mCbNBASport.setChecked(true);
                mTvNBATitle.setTextColor(getResources().getColor(R.color.pl_green));
                break;
            case "NHL":
                mCbNHLSport.setChecked(true);
                mTvNHLTitle.setTextColor(getResources().getColor(R.color.pl_green));
                break;
        }
    }

    private void uncheckOtherSports(String checkedSport) {
        for (CheckBox cb : mInitializedSportsCbs) {
            // Each box's displayed text is compared with the sport code. For boxes that differ,
            // the listener is detached while clearing, because setChecked(false) would otherwise
            // call onCheckedChanged and saveSport again.
            if (!cb.getText().equals(checkedSport)) {
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(false);
                cb.setOnCheckedChangeListener(this);
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isChecked is not read, so a box turning on and a box turning off both save that box's
        // sport. The code is picked by the view id, not the box text.
        switch (compoundButton.getId()) {
            case R.id.cb_nfl_sport:
                saveSport("NFL");
                break;
            case R.id.cb_mlb_sport:
                saveSport("MLB");
                break;
            case R.id.cb_nba_sport:
                saveSport("NBA");
                break;
            case R.id.cb_nhl_sport:
                saveSport("NHL");
                break;
        }
    }
}
