/*
 * Shows the news list for one selected player and links it to the app's other tab screens.
 * onCreate wires the tab buttons, starts a PlayerLineInfoThread for the player ID from the
 * launching Intent, and shows a progress dialog. Results come back through UpdateArray, which
 * posts them to viewUpdateHandler. On the main thread the handler refills the shared
 * PlayerNewsArray, dismisses the dialog and rebinds the adapter. FROM_ACTIVITY from the launching
 * Intent picks which tab button is drawn pressed and is passed on to the item detail screen.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.PlayerProfileNewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerNewsListActivity extends TrackedListActivity  implements IPlayerLineView{
	public static final String TAG = "Playerline";

	private static final int ABOUT_ACTIVITY_ID = Menu.FIRST + 1;
    private static final int EXIT_ACTIVITY_ID = Menu.FIRST + 2;
	/**
	 * Message code that both UpdateArray and viewUpdateHandler use, and that onDestroy removes
	 * from the queue.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;
    public static final String SELECTED_PLAYER_PROFILE_KEY = "SELECTED_PLAYER_PROFILE"; 
    
    /**
     * The adapter and the handler use this same list instance: the handler refills it in place
     * rather than replacing it.
     */
    private ArrayList <NewsItem> PlayerNewsArray = new ArrayList<NewsItem> ();
    PlayerProfileNewsInfoAdapter PlayerNewsAdapter;
    
    PlayerLineInfoThread playerlineinfothread;
    private ProgressDialog waitingfordata;
    
    private ImageView RefreshButton;
    private TextView SportItemButton;
    
    /**
     * Returning false means the search key opens no search UI on this screen.
     */
    @Override
    public boolean onSearchRequested() {
    	return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 

        getWindow().requestFeature(Window.FEATURE_PROGRESS); 
        setContentView(R.layout.player_profile_news_list);
        Utils.setApplicationContext(this);

        PlayerNewsAdapter = new PlayerProfileNewsInfoAdapter(this,R.layout.news_list_item, PlayerNewsArray);
        
        getListView().setTextFilterEnabled(true);

    	Button NewsButton = (Button)findViewById(R.id.NewsButton);
        NewsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(PlayerNewsListActivity.this, NewsListActivity.class);
        		startActivity(intent);
            }
        });

    	Button LinesButton = (Button)findViewById(R.id.LinesButton);
        LinesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(PlayerNewsListActivity.this, WebViewActivity.class);
            	// Action 2 with an empty feed URL is what the lines tab passes to WebViewActivity.
            	intent.putExtra("SELECTED_ACTION", 2);
            	intent.putExtra("SELECTED_FEED_URL", "");
        		startActivity(intent);
            }
        });

    	Button PlayersButton = (Button)findViewById(R.id.PlayersButton);
        PlayersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(PlayerNewsListActivity.this, PlayersScreenActivityNew.class);
        		startActivity(intent);
            }
        });

    	Button FavoritesButton = (Button)findViewById(R.id.Favoritesicon);
    	FavoritesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(PlayerNewsListActivity.this, FavoriteActivity.class);
        		startActivity(intent);
            }
        });
    	
    	Button MyaccountButton = (Button)findViewById(R.id.myaccount);        
        MyaccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(PlayerNewsListActivity.this, MyAccountActivity.class);
        		startActivity(intent);
            }
        });
        
        RefreshButton = (ImageView)findViewById(R.id.refresh_button);        
        RefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        
        SportItemButton = (TextView)findViewById(R.id.sport_item_selector);        
        SportItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        
        
        // Starts the fetch first, then binds the adapter so the list shows its current contents
        // (empty on first launch) until results arrive.
        loadPlayerNewsList();
	    UpdateList();
        
		registerForContextMenu(getListView());
		// Values 1, 2, 3 and 16 mark the news, lines, players or favorites tab as pressed; any
		// other value leaves every button at its default background.
		int FromActivity = getIntent().getExtras().getInt("FROM_ACTIVITY");
        switch (FromActivity) {
        case 2:
        	LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
			break;
        case 3:
        	PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue);
        	break;
        case 1:
        	NewsButton.setBackgroundResource(R.drawable.news_pressed_blue);
        	break;
        case 16:
        	FavoritesButton.setBackgroundResource(R.drawable.favorites_pressed_blue);
        	break;
			
		}

    }

    /**
     * Reads the player ID from the extras, sets the page heading, starts the background fetch and
     * shows the loading dialog. The ID stays "0" only when there are no extras at all; extras
     * without the key give null.
     */
    private void loadPlayerNewsList()
    {
    	String  ID = "0";
    	
        Bundle extras = getIntent().getExtras();
         

		if (extras != null)
			ID = extras.getString(SELECTED_PLAYER_PROFILE_KEY);
        
        getListView().setFastScrollEnabled(false);
        TextView tv = (TextView)findViewById(R.id.PageLabel);
        String laoding_dialog_header = getResources().getString(R.string.laoding_dialog_header);
        String topheading = String.format (getResources().getString(R.string.player_news_header),SportItemActivity.getCurrentNewsType());
        String laoding_dialog_msg = getResources().getString(R.string.laoding_profile_news_msg);
    	tv.setText(topheading);
        // start the thread, pass on callback class(this)
        playerlineinfothread = new PlayerLineInfoThread((IPlayerLineView)PlayerNewsListActivity.this, 6,ID);
        playerlineinfothread.start();
        // The thread starts before this dialog exists, but its results reach the UI only through
        // the main-thread handler. That handler cannot run until onCreate returns, so
        // waitingfordata is already set when it is dismissed.
        waitingfordata = ProgressDialog.show(this, laoding_dialog_header, laoding_dialog_msg);

    }
    
    
    /**
     * Rebinds the adapter, then turns fast scroll off and on and changes the list's layout so the
     * fast-scroll index is rebuilt for the new contents.
     */
    private void UpdateList()
    {    	
	        // setup the adapter and bind with the list view
    		setListAdapter(PlayerNewsAdapter);
    		PlayerNewsAdapter.getCount();
			boolean ReindexSectionIndexer = true;
	        if (ReindexSectionIndexer) {
	        	getListView().setFastScrollEnabled(false);
		        getListView().setFastScrollEnabled(true);
		        jiggleListView();  // for refreshing index
	        }
    }

    /**
     * Toggles on every jiggleListView call, so successive calls alternate between a
     * one-pixel-narrower width and full width.
     */
    private boolean FLAG_THUMB_PLUS = false; // needed for jiggle
    
	@SuppressWarnings("unchecked")
	@Override
	public void UpdateArray(Object FeedObject, boolean isMoreItems) {
		
		// The array update, dialog dismissal and list rebind run through viewUpdateHandler, on the
		// thread that created it, not on the calling thread.
		Message m = new Message();
		m.what = MSGNEWFEEDITEMINFO;
		m.obj = FeedObject;
		viewUpdateHandler.sendMessage(m);
	}
	
	/**
	 * The position indexes PlayerNewsArray directly, so it relies on the adapter showing that list
	 * in the same order.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int currentPosition = position;
		int selectionRowID = currentPosition;
		PlayerProfileNewsInfoAdapter.ViewHolder holder = (PlayerProfileNewsInfoAdapter.ViewHolder) v.getTag();
		if (holder != null) {
			// Hides the row's image in place so it changes at once, without waiting for a rebind.
			holder.image.setVisibility(View.INVISIBLE);
		}
		NewsItem SelectedNewsItem = (NewsItem)PlayerNewsArray.get(selectionRowID);
		// The item is marked read before it is passed to the detail screen.
		SelectedNewsItem.UpdateReadStatus();
		Intent intent = new Intent(this, NewsItemActivity.class);
		intent.putExtra("SELECTED_NEWS_ITEM", (Parcelable) SelectedNewsItem);
		// Forwards FROM_ACTIVITY so the detail screen can show the same tab as pressed.
		intent.putExtra("FROM_ACTIVITY", getIntent().getExtras().getInt("FROM_ACTIVITY"));
		startActivity(intent);
		
}

	/**
	 * Created in a field initializer while the activity is being built on the main thread, so
	 * handleMessage runs on the main thread.
	 */
	Handler viewUpdateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case MSGNEWFEEDITEMINFO:
						// A null result keeps the old list, but the dialog is still dismissed and
						// the list rebound. An empty list clears the screen.
						if (msg.obj != null){
							PlayerNewsArray.clear();
							PlayerNewsArray.addAll ((List) msg.obj);
						}
						if (waitingfordata != null)
							waitingfordata.dismiss();
	    		        UpdateList();
					break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		// Drops any queued result so the handler does not touch the dialog or list after the
		// activity is gone. Dismissing here also stops the dialog's window from outliving the
		// activity.
		viewUpdateHandler.removeMessages(MSGNEWFEEDITEMINFO);
		if (waitingfordata != null) {
			waitingfordata.dismiss();
			waitingfordata = null;
		}
		super.onDestroy();
	}

	/**
	 * Changes the list's layout parameters to force a new layout pass. -1 is MATCH_PARENT. On the
	 * first call from onCreate the list has not been laid out, so getWidth() is 0 and 0 - 1 gives
	 * -1, that is, full width. After layout a 480-pixel list is set to 479.
	 */
	private void jiggleListView() {
		if (FLAG_THUMB_PLUS) {
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
		    		 -1, -1
		        );
			getListView().setLayoutParams(l);
		} else {
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
		            getListView().getWidth() - 1, -1 
		        );
			getListView().setLayoutParams(l);
			     
		}
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
    }
    
	
	/**
	 * Use the Menu button to show menu options.
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns true for every id, including ids that match neither case.
    	switch (item.getItemId()) {
            case ABOUT_ACTIVITY_ID:
            	handleMenuAbout();
            	break;
            case EXIT_ACTIVITY_ID:
            	handleMenuExit();
            	break;
    	}
        return true;
    }
    
    /**
     * Show About dialog.
     */
    private void handleMenuAbout() {
        View view = View.inflate(this, R.layout.about, null);

        // Set about message and make its links clickable
        TextView textView = (TextView)view.findViewById(R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(R.string.about_message);

        // The second setPositiveButton call replaces the first, so the dialog shows one "OK"
        // button whose listener does nothing except close the dialog.
        new AlertDialog.Builder(this)
		        .setTitle(getResources().getText(R.string.about_title))
		        .setView(view)
		        .setPositiveButton(android.R.string.ok, null)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
		        .show();
    }
       
    /**
     * Exit the application.
     */
    private void handleMenuExit()
    {
		// Ends the whole process at once. No later lifecycle callbacks such as onDestroy run for
		// this or any other activity.
		android.os.Process.killProcess(android.os.Process.myPid());  // Exit completely
    }
}
