/*
 * Lets the user choose one of four sports with radio buttons and stores the choice in the default
 * shared preferences. The SELECTED_DIALOG_TYPE extra sets the mode: NEWS_TYPE starts from the
 * stored news type and shows the news header, and any other value starts from the stored sport.
 * Each check writes the choice at once under both preference keys and unchecks the other buttons,
 * and OK returns it to the caller under SPORT_ITEM before closing. The static getters read the
 * same preferences through the application context, so other screens can call them without an
 * instance.
 */
package com.teldavia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.Playerline;

public class SportItemActivity extends TrackedActivity implements	
	CompoundButton.OnCheckedChangeListener, View.OnClickListener

{
	
	public static final String NFL_STRING = "NFL";
	public static final String MLB_STRING = "MLB";
	public static final String NBA_STRING = "NBA";
	public static final String NHL_STRING = "NHL";
	public static final String SELECTED_SPORT_ITEM_KEY = "SPORT_ITEM";
	public static final String SELECTED_NEWS_TYPE_KEY = "NEWS_TYPE";
	private TextView headerLabel;	
	private Button okButton;
	/**
	 * Default shared preferences, set in onCreate before setUpView reads them.
	 */
	private SharedPreferences prefs = null;
	/**
	 * A dialog type value, unlike SELECTED_SPORT_ITEM_KEY, which is a preference and extra key;
	 * both hold the string "SPORT_ITEM".
	 */
	public static final String SELECTED_SPORT_ITEM = "SPORT_ITEM";
	public static final String  SELECTED_DIALOG_TYPE = "SELECTED_DIALOG_TYPE";
	/**
	 * Mode of the dialog; only NEWS_TYPE, compared ignoring case, changes behavior.
	 */
	private String ScreenType = SELECTED_SPORT_ITEM;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sport_item_dialog);	
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setUpView();
	}

	private void setUpView()
	{
		// getExtras() must be non-null, so callers have to start this activity with at least one
		// extra.
		ScreenType = getIntent().getExtras().getString(SportItemActivity.SELECTED_DIALOG_TYPE );
		if ( ScreenType == null || ScreenType.length() == 0 )
		{
			ScreenType = SportItemActivity.SELECTED_SPORT_ITEM;
			Toast.makeText(this, ScreenType, Toast.LENGTH_LONG).show();
		}
		((RadioButton)findViewById(R.id.nfl_radio)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.mlb_radio)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.nba_radio)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.nhl_radio)).setOnCheckedChangeListener(this);
		
		okButton = (Button)findViewById(R.id.sport_item_okbutton);
		okButton.setOnClickListener(this);
		headerLabel = (TextView)findViewById(R.id.sport_item_header);
		headerLabel.setText(this.getString(R.string.sport_item_header));			
		
		// Example: a stored "nba" matches NBA ignoring case and checks the NBA button; a value
		// matching none of the four checks NFL.
		String selectedItem = prefs.getString(
				SELECTED_SPORT_ITEM_KEY,	
				NFL_STRING);
		
		if ( ScreenType.equalsIgnoreCase(SELECTED_NEWS_TYPE_KEY))
		{
			selectedItem = prefs.getString(
					SELECTED_NEWS_TYPE_KEY,	
					NFL_STRING);
			 headerLabel.setText(this.getString(R.string.news_type_header));
			
		}
		// The listeners are already attached, so this initial check runs onCheckedChanged, which
		// rewrites both keys with the shown choice and unchecks the rest.
		if (MLB_STRING.equalsIgnoreCase(selectedItem)){
			((RadioButton)findViewById(R.id.mlb_radio)).setChecked(true);
		}
		else if (NBA_STRING.equalsIgnoreCase(selectedItem)){
			((RadioButton)findViewById(R.id.nba_radio)).setChecked(true);
		}
		else if (NHL_STRING.equalsIgnoreCase(selectedItem)){
			((RadioButton)findViewById(R.id.nhl_radio)).setChecked(true);
		}
		else
		{
			((RadioButton)findViewById(R.id.nfl_radio)).setChecked(true);	
		}
		
	}

	/**
	 * Unchecks the three buttons other than selectedId; an unknown id falls into the NFL branch.
	 * Each setChecked(false) calls onCheckedChanged with isChecked false, which does nothing.
	 */
	private void setSelectedItem(int selectedId)

	{
		switch(selectedId)
		{
		case R.id.nfl_radio:
		default:
		{
			((RadioButton)findViewById(R.id.mlb_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nba_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nhl_radio)).setChecked(false);
			break;
		}
		case R.id.mlb_radio:
		{
			((RadioButton)findViewById(R.id.nfl_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nba_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nhl_radio)).setChecked(false);
			break;
		}
		case R.id.nba_radio:
		{
			((RadioButton)findViewById(R.id.mlb_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nfl_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nhl_radio)).setChecked(false);
			break;
		}
		case R.id.nhl_radio:
		{
			((RadioButton)findViewById(R.id.nfl_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.nba_radio)).setChecked(false);
			((RadioButton)findViewById(R.id.mlb_radio)).setChecked(false);
			break;
		}
		}
			
	}
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.sport_item_okbutton:
		{
			// Returns the value under SELECTED_SPORT_ITEM_KEY in either mode, read from the
			// news-type key or the sport key, which onCheckedChanged keeps equal.
			Intent intent = new Intent(); 
	        if ( ScreenType.equalsIgnoreCase(SportItemActivity.SELECTED_NEWS_TYPE_KEY) )
	        {
				intent.putExtra(SELECTED_SPORT_ITEM_KEY, getCurrentNewsType());
	        }
	        else
	        {
	        	intent.putExtra(SELECTED_SPORT_ITEM_KEY, getCurrentSportItem());
	        }
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked)
	{
		// Unchecks are ignored; only the newly checked button is stored.
		if ( isChecked )
		{
			int selectedId = buttonView.getId();
			// Unknown ids keep the NFL default.
			String selectedItem = NFL_STRING;
			switch(selectedId)
			{
				case R.id.nfl_radio:
				{
					selectedItem = NFL_STRING;
					break;
				}
				case R.id.mlb_radio:
				{
					selectedItem = MLB_STRING;
					break;
				}
				case R.id.nba_radio:
				{
					selectedItem = NBA_STRING;
					break;
				}
				case R.id.nhl_radio:
				{
					selectedItem = NHL_STRING;
					break;
				}
				default:
					break;
			}
			Editor editor = prefs.edit();
			// Both branches write the same value to both keys, so sport and news type match after
			// every selection made here.
			if ( ScreenType.equalsIgnoreCase(SELECTED_NEWS_TYPE_KEY))
			{
				editor.putString(
						SELECTED_NEWS_TYPE_KEY,
						selectedItem);
				editor.putString(
						SportItemActivity.SELECTED_SPORT_ITEM_KEY,
						selectedItem);
			}
			else
			{
				editor.putString(
						SportItemActivity.SELECTED_SPORT_ITEM_KEY,
						selectedItem);	
				editor.putString(
						SELECTED_NEWS_TYPE_KEY,
						selectedItem);
			}
			// commit() writes synchronously, so the static getters see the new value right away.
			editor.commit();
			setSelectedItem(selectedId);	
		}
		

	}
	/**
	 * Reads through the application context from Playerline.getApplication(), so it works without
	 * an activity instance; returns NFL when nothing is stored.
	 */
	public static String  getCurrentSportItem()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Playerline.getApplication());

	    return prefs.getString(
	    		SportItemActivity.SELECTED_SPORT_ITEM_KEY,
	    		SportItemActivity.NFL_STRING);
	}
	public static String  getCurrentNewsType()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Playerline.getApplication());

	    return prefs.getString(
	    		SELECTED_NEWS_TYPE_KEY,
	    		SportItemActivity.NFL_STRING);
	}
	

	/**
	 * Reads the same key and default as getCurrentSportItem, so it returns the same value.
	 */
	public static String  getCurrentLinesType()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Playerline.getApplication());

	    return prefs.getString(
	    		SportItemActivity.SELECTED_SPORT_ITEM_KEY,
	    		SportItemActivity.NFL_STRING);
	}
	
	

}
