/*
 * Shows a notifications screen with one button for followed players. A logged-in user is taken to
 * `FavoriteActivity` and the drawer closes; anyone else is offered the login options. A
 * content-view event is recorded on creation, and a Flurry session runs from `onStart` to
 * `onStop`.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

public class NotificationsActivity extends DrawerActivity implements View.OnClickListener {

    private static final String TAG = "MyMembershipActivity";

    private Button mBtnShowFollowedPlayers;

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);

        setToolbarTitle(getString(R.string.notifications));

        // Views must be found before listeners are set, or the button field is still null.
        findViews();
        setListeners();

        PLTrackingHelper plTrackingHelper = new PLTrackingHelper(this);
        plTrackingHelper.trackContentView("Notifications", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_show_followed_players) {
            showMyFollowedPlayers();
        }
    }

    private void findViews() {
        mBtnShowFollowedPlayers = (Button) findViewById(R.id.btn_show_followed_players);
    }

    private void setListeners() {
        mBtnShowFollowedPlayers.setOnClickListener(this);
    }

    /**
     * `isLoggedIn`, `showLoginOptions` and the drawer fields are inherited from `DrawerActivity`.
     */
    public void showMyFollowedPlayers() {
        if (isLoggedIn()) {
            startActivity(new Intent(this, FavoriteActivity.class));
            mDrawerLayout.closeDrawer(mLeftDrawerView);
        } else {
            showLoginOptions();
        }
    }
}
