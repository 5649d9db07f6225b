/*
 * Shows the share_via_dialog layout without a title bar and closes when the view with id
 * sport_item_okbutton is clicked.
 */
package com.teldavia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.teldavia.android.R;

public class ShareViaActivity extends TrackedActivity implements View.OnClickListener{

	private Button facebookButton;
	private Button twitterButton;
	private Button emailButton; 
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_via_dialog);
		setUpView();
	}	

	private void setUpView(){

		facebookButton = (Button)findViewById(R.id.sport_item_okbutton);
		facebookButton.setOnClickListener(this);
		
		twitterButton = (Button)findViewById(R.id.sport_item_okbutton);
		twitterButton.setOnClickListener(this);
		
		emailButton = (Button)findViewById(R.id.sport_item_okbutton);
		emailButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.sport_item_okbutton);
		cancelButton.setOnClickListener(this);

	}
	
	/**
	 * Finishes the activity for the sport_item_okbutton id; any other id is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.sport_item_okbutton:
		{
			finish();
			break;
		}
		default:
			break;
		}
	}
}
