/*
 * Hosts a player profile fragment under a toolbar with an up arrow, and reports profile changes
 * back to the activity that started it. onCreate builds one result Intent. The bus subscriber and
 * setNotificationsState both add extras to it and set it again as the RESULT_OK result, so the
 * caller receives the latest follow and notification values together. The Flurry session opens in
 * onStart and closes in onStop.
 */
package com.teldavia.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.R;
import com.teldavia.android.eventbus.PlayerFollowStatusChangedEvent;
import com.teldavia.android.ui.fragment.PlayerProfileFragment;

public class PlayerProfileItemActivity extends BaseActionBarActivity
{
	private static final String TAG = "PlayerProfileItemActivity";
	private Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_profile_item);
		intent = new Intent();
		toolbar = findViewById(R.id.custom_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		PlayerProfileFragment profileFragment = new PlayerProfileFragment();

		// The fragment receives the launching extras only when they contain "arg_referer";
		// otherwise it is created with no arguments.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("arg_referer"))
		{
			Log.d(TAG,"intent extras: "+getIntent().getStringExtra("arg_referer"));
			profileFragment.setArguments(getIntent().getExtras());
		}

		getSupportFragmentManager().beginTransaction()
		  .add(R.id.fragment_container, profileFragment)
		  .commit();
		bringVersionBarToFront();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Subscribe 
	public void onPlayerFollowStatusChanged(PlayerFollowStatusChangedEvent event)
	{
		Log.d(TAG,"onPlayerFollowStatusChanged");
		setFollowStatusResult(event.isFollowing());
	}

	private void setFollowStatusResult(boolean isFollowing)
	{
		// Extras build up on the same Intent, so a later follow change keeps a notifications flag
		// that was set earlier, and the reverse.
		intent.putExtra("arg_follow_status",isFollowing);
		setResult(RESULT_OK,intent);
	}

	public void setNotificationsState(boolean isNotificationOn)
	{
		intent.putExtra("arg_notifications_state",isNotificationOn);
		setResult(RESULT_OK,intent);
	}
}
