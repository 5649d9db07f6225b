/*
 * Android screen that lists the players of the currently chosen sport, lets the user filter them
 * by name and opens a profile when one is tapped. onCreate wires the navigation buttons, refresh,
 * sport selector and search box, then loadPlayersList starts a PlayerLineInfoThread and shows a
 * progress dialog. The thread's result arrives through UpdateArray, which copies the items into
 * PlayersArray and FilteredPlayersArray on the UI thread and then posts a message whose handler
 * closes the dialog and rebinds the list. Typing in the search box rebuilds the filtered list, and
 * returning from the sport selector with a different sport reloads everything.
 */
package com.teldavia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.PlayerInfoAdapter;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.http.PlayerLineInfoThread;

import java.util.ArrayList;
import java.util.List;

public class PlayersListActivity extends TrackedListActivity implements IPlayerLineView
{
	public static final String TAG = "Playerline";
	public static final String SELECTED_PLAYER_ITEM_KEY = "SELECTED_PLAYER_ITEM";
	PlayerInfoAdapter PlayersAdapter;
	/**
	 * Full, unfiltered result of the last load; the initial adapter is built over this same list,
	 * so clearing it also empties what that adapter shows.
	 */
	private ArrayList<PlayerItem> PlayersArray = new ArrayList<PlayerItem>();
	/**
	 * Mirrors whatever the list currently displays, so a row position can index straight into it
	 * in onListItemClick.
	 */
	private ArrayList<PlayerItem> FilteredPlayersArray = new ArrayList<PlayerItem>();
	
	private static final int ABOUT_ACTIVITY_ID = Menu.NONE + 2;
	private static final int EXIT_ACTIVITY_ID = Menu.NONE + 3;
	private static final int SPORT_ITEM_ACTIVITY_ID = Menu.NONE + 4;
	/**
	 * Sport that was current when the last load started, compared in onActivityResult to decide
	 * whether a reload is needed.
	 */
	private String SelectedSportItem = null;
	
	// Loading indicator
	private ProgressDialog waitingfordata;
	/**
	 * Message code sent to viewUpdateHandler once new data has been stored.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;

	private ImageView RefreshButton;
	private TextView SportItemButton;
	private TextView SearchDoneButton;
	private EditText mSearchQuery;
	/**
	 * Alternates on each jiggleListView call to choose between the two list widths.
	 */
	private boolean FLAG_THUMB_PLUS;

	
	PlayerLineInfoThread playerlineinfothread;

	@Override
	public boolean onSearchRequested()
	{
		// Returning false stops the system search from launching, so the in-layout search field is
		// the only search entry point.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// The dialog may still be showing if the activity ends before data arrives; dismissing it
		// here avoids leaving its window attached to a destroyed activity.
		if(waitingfordata!=null)
		{
			waitingfordata.dismiss();
			waitingfordata = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.players_list);
		
		PlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item , PlayersArray);
     
		getListView().setTextFilterEnabled(true);
			
		// Arrange Navigation Links
		final Button NewsButton = (Button) findViewById(R.id.NewsButton);
		NewsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent(PlayersListActivity.this, NewsListActivity.class);
				    startActivity(intent);
			}
		});

		final Button LinesButton = (Button) findViewById(R.id.LinesButton);
		LinesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intent = new Intent(PlayersListActivity.this, WebViewActivity.class);
					intent.putExtra("SELECTED_ACTION", 2);
					intent.putExtra("SELECTED_FEED_URL", "");
				    startActivity(intent);
			}
		});

		final Button PlayersButton = (Button) findViewById(R.id.PlayersButton);
		PlayersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		RefreshButton = (ImageView) findViewById(R.id.refresh_button);
		RefreshButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				refreshList();
			}
		});
		
		SportItemButton = (TextView) findViewById(R.id.sport_item_selector);
		SportItemButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				handleMenuSportItem();
			}
		});
		
		SearchDoneButton = (TextView) findViewById(R.id.seach_done_button);
		SearchDoneButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mSearchQuery.setText("");
				getListView().requestFocus();
			}
		});
		
		mSearchQuery = (EditText) findViewById(R.id.input_search_query);
		mSearchQuery.addTextChangedListener(new SearchFieldWatcher());

        // Load initial results
        loadPlayersList();
		// The adapter is bound right away, showing an empty list until viewUpdateHandler calls
		// UpdateList again with the loaded data.
		UpdateList();	
		// and register context menu to the list
		registerForContextMenu(getListView());
	}	
	
	private void setAdapterNew(ArrayList<PlayerItem> playersArray)
	{
		PlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item , playersArray);
		getListView().setAdapter(PlayersAdapter);
	}
	
	// Reload the data
	private void refreshList()
	{
		// Clearing the query first makes the watcher restore the unfiltered adapter before the old
		// data is dropped.
		mSearchQuery.setText("");
		PlayersArray.clear();
		PlayersAdapter.clear();
		setListAdapter(PlayersAdapter);
		loadPlayersList();
	}
		
	private void loadPlayersList()
	{
		// Captured before the thread starts so that a later sport change can be detected against
		// the sport this data was loaded for.
		SelectedSportItem = SportItemActivity.getCurrentSportItem();
		getListView().setFastScrollEnabled(false);
		TextView tv = (TextView)findViewById(R.id.PageLabel);
		String SelectedWaitingMessage = getResources().getString(R.string.laoding_dialog_header);
		String SelectedHeader = String.format(getResources().getString(R.string.players_header), SportItemActivity.getCurrentSportItem());
		String SelectedWaitingMessageText = getResources().getString(R.string.laoding_players_msg);
		tv.setText(SelectedHeader);
		// start a new thread
		playerlineinfothread = new PlayerLineInfoThread(this, 2, "0");
		playerlineinfothread.start();
		// show the information loading dialog
		waitingfordata = ProgressDialog.show(this, SelectedWaitingMessage, SelectedWaitingMessageText);
	}
	
	private void UpdateList()
	{	
		// Create a list adapter and display it
		setListAdapter(PlayersAdapter);
		PlayersAdapter.getCount();
		
		boolean ReindexSectionIndexer = true;
		if(ReindexSectionIndexer)
		{
			// Switching fast scroll off and on, then changing the list width, makes the list
			// recompute its section index for the new contents.
			getListView().setFastScrollEnabled(false);
			getListView().setFastScrollEnabled(true);
			jiggleListView();
		}
		getListView().requestFocus();
	}
		
	
	/**
	 * Created during activity construction on the main thread, so its messages run on the UI
	 * thread, where dialogs and list views may be touched.
	 */
	Handler viewUpdateHandler = new Handler() 
	{ 
		@Override 
		public void handleMessage(Message msg) 
		{ 
			switch (msg.what) 
			{ 
				case MSGNEWFEEDITEMINFO: 
		    	{
		    		if(waitingfordata!=null)
		    		{
		    			waitingfordata.dismiss();
		    		}
		    		
	    			UpdateList();	    			
		    		break; 
		    	} 
			    default: 
			    { 	
			    	break; 
			    } 
			} 
		} 
	}; 
	
	/**
	 * Receives the loaded list, or null, with PlayerLineInfoThread.isError telling whether the
	 * download failed; an error toast is shown and the handler message is still sent, so the
	 * dialog closes even on failure. The copy is posted with runOnUiThread before the message is
	 * sent: from a background thread both land in the main queue in that order, and on the UI
	 * thread the copy runs at once, so UpdateList always sees the new items.
	 */
	public void UpdateArray(Object FeedObject, boolean isMoreItems) 
	{
		// We will set it to the array passed by the thread
		if(PlayerLineInfoThread.isError)
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(getApplicationContext(), "Could not download data from the server, please try again later.", Toast.LENGTH_LONG).show();
				}
			});
		}

		if(FeedObject !=null )
		{
		  final Object feed = FeedObject;
		  runOnUiThread(new Runnable()
		  {
			public void run()
			{
			 // copy feeds
			 
			 PlayersArray.clear();
			 PlayersArray.addAll((List<PlayerItem>)feed);
			 // copy the same data to the filtered list
			 FilteredPlayersArray.clear();
			 // Starting the filtered copy equal to the full list keeps row positions valid while
			 // no query is active.
			 FilteredPlayersArray.addAll(PlayersArray);
			}
		  });
		}
		
		Message m=new Message(); 
		m.what = MSGNEWFEEDITEMINFO; 
		viewUpdateHandler.sendMessage(m); 
	}	
	
	 @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	                 
	          // Get the item that was clicked
		   int currentPosition = position;

	         // Valid whether or not a filter is active, because the shown adapter is built over
	         // FilteredPlayersArray or over PlayersArray, whose contents FilteredPlayersArray then
	         // duplicates.
	         PlayerItem SelectedPlayerItem = FilteredPlayersArray.get(currentPosition);
	         
	         // Open the player profile
	         Intent intent = new Intent(this, PlayerProfileItemActivity.class);
	         intent.putExtra("FROM_ACTIVITY", 3); // from player list activity
	         intent.putExtra(SELECTED_PLAYER_ITEM_KEY, (Parcelable) SelectedPlayerItem);
		     startActivity(intent);
	    }

	    // Toggles the list width so the fast scroll section index is rebuilt
	    private void jiggleListView()
	    {
	        int newWidth;
	        // -1 is the layout value for filling the parent, so the width alternates between full
	        // and one pixel narrower, e.g. 480 becomes 479 and the next call restores full width;
	        // either change forces a relayout.
	        if (FLAG_THUMB_PLUS) newWidth = -1;
	        else newWidth = getListView().getWidth() - 1;
	    	 
	        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.FILL_PARENT);
	        getListView().setLayoutParams(l);
	    	 
	        FLAG_THUMB_PLUS = ! FLAG_THUMB_PLUS;
	    }
	    
		 @Override
		    public boolean onCreateOptionsMenu(Menu menu) {
		        return true;
		    }
		    
		    
		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Items are matched by the ids declared above; any other id falls through and the
		        // event is still reported as handled.
		        switch (item.getItemId())
		        {
		            case ABOUT_ACTIVITY_ID:
		            	handleMenuAbout();
		                break;
		              
		            case EXIT_ACTIVITY_ID:
		            	handleMenuExit();
		                break;
		        }
		        return true;
		    } 
		    
		    
			 private void handleMenuAbout()
			 {
			    View messageView = View.inflate(this, R.layout.about, null);
			    // when the about selected, view the about message
			    TextView textView = (TextView)messageView.findViewById(R.id.message);
			    textView.setMovementMethod(LinkMovementMethod.getInstance());
			    textView.setText(R.string.about_message);
	            new AlertDialog.Builder(this)
	                .setTitle(this.getResources().getText(R.string.about_title))
	                .setView(messageView)
	                .setPositiveButton(android.R.string.ok, null)
	                .setPositiveButton("OK",
	                		new DialogInterface.OnClickListener() 
	                		{
	                		   public void onClick(DialogInterface arg0, int arg1) 
	                		   {
	                		   }
	                		}         
	                		)           
	                .show();	 
			 }
			 
			 private void handleMenuExit()
			 {
	             // Ends the whole process immediately rather than finishing the activity, so no
	             // further lifecycle callbacks such as onDestroy run.
	             android.os.Process.killProcess(android.os.Process.myPid());			    	
			 }
			 
			 private void handleMenuSportItem()
			 {
				//  open the sport item activity
				Intent intent = new Intent(this, SportItemActivity.class);
				intent.putExtra("FROM_ACTIVITY", 3);
				intent.putExtra("SELECTED_DIALOG_TYPE", "SPORT_ITEM");
				// The request code lets onActivityResult tell this result apart from others.
				startActivityForResult(intent, SPORT_ITEM_ACTIVITY_ID);
			 }
			 
			 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				    // See which child activity is calling us back.
				    if (resultCode == Activity.RESULT_CANCELED ) {
				        return;
				    }
				    else
				    {
				        switch (requestCode) {
				            case SPORT_ITEM_ACTIVITY_ID:
			            		// Null-safe comparison of the sport captured at load time with the
			            		// current one: with A loaded and B now chosen the list reloads;
			            		// picking A again, or two nulls, leaves it alone.
			            		if(SelectedSportItem == null ? SportItemActivity.getCurrentSportItem() != null : !SelectedSportItem.equals(SportItemActivity.getCurrentSportItem()))
			            		{
			        				refreshList();
			            		}
				                break;
				        }
				    }

				    super.onActivityResult(requestCode, resultCode, data);
				}

			 
		 /**
	     * Subclass of TextWatcher to check changes to the search field and perform
	     * automatic searches whenever the query changes.
	     */
	    private class SearchFieldWatcher implements TextWatcher
	    {
	        public void afterTextChanged(Editable s)
	        {
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {
	        }

	        /**
	         * Rebuilds the filtered list on every keystroke from the full list with a
	         * case-insensitive substring match on Name, so the query "jo" keeps both "John" and
	         * "Major". An empty query or empty data shows the full list directly, and a fresh
	         * adapter is installed each time so row positions line up with FilteredPlayersArray.
	         */
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        	// check data and fill the filtered list
	        	FilteredPlayersArray.clear();
	        	String query = mSearchQuery.getText().toString();
	        	
	    	   if(PlayersArray.size() <= 0 || query.length() <= 0)
	    	   {
		           FilteredPlayersArray.addAll(PlayersArray);   
		           // set the adapter 
		           setAdapterNew(PlayersArray);
	    		   return;
	    	   }
	        	
	    	   for (PlayerItem NewsItem : PlayersArray) 
	    	   {
	    		   if(NewsItem.Name.toLowerCase().contains(query.toLowerCase()))
	    		   {
	    			   FilteredPlayersArray.add(NewsItem);
	    		   }
	    	   }
	    	   
	           // set the adapter
	           setAdapterNew(FilteredPlayersArray);
	        	
	        }
	    }
		 
}
