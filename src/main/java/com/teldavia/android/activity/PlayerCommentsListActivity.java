/*
 * Shows the comments for one player, whose ID comes from the launching Intent's
 * SELECTED_PLAYER_PROFILE extra, fetched by a PlayerLineInfoThread started in mode 4. The thread
 * hands its result to UpdateArray, which forwards it unchanged in a handler message. On the main
 * thread, the handler replaces the list contents, dismisses the loading dialog and rebinds the
 * adapter. The destroyed flag and the message removal in onDestroy keep a late result from
 * touching a dead screen. The bottom navigation buttons open other screens, and the FROM_ACTIVITY
 * extra picks which tab is drawn as pressed.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.PlayerCommentsInfoAdapter;
import com.teldavia.android.bo.PlayerCommentItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerCommentsListActivity extends TrackedListActivity implements IPlayerLineView {
	public static final String TAG = "Playerline";
	public static final String SELECTED_PLAYER_PROFILE_KEY = "SELECTED_PLAYER_PROFILE";
	
	private boolean FLAG_THUMB_PLUS;
	private ProgressDialog waitingfordata;
	/**
	 * Set in onDestroy; once it is true, the handler drops incoming results.
	 */
	private boolean destroyed;
	
	private TextView SportItemButton;
	private ImageView RefreshButton;
	private ArrayList<PlayerCommentItem> PlayerCommentsArray = new ArrayList<PlayerCommentItem>();
	PlayerCommentsInfoAdapter PlayerCommentsAdapter;

	PlayerLineInfoThread playerlineinfothread;
	protected static final int MSGNEWFEEDITEMINFO = 1;
	private static final int ABOUT_ACTIVITY_ID = 2;
	private static final int EXIT_ACTIVITY_ID = 3;
	
    @Override
    public boolean onSearchRequested() { return false; }
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.player_comments_list);
        
		Utils.setApplicationContext(this);

        // The adapter wraps PlayerCommentsArray but is attached to the list only in UpdateList.
        PlayerCommentsAdapter = new PlayerCommentsInfoAdapter(PlayerCommentsListActivity.this, R.layout.news_list_item, PlayerCommentsArray);
        getListView().setTextFilterEnabled(true);
        Button NewsButton = (Button) findViewById(R.id.NewsButton);
        NewsButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(PlayerCommentsListActivity.this, NewsListActivity.class);
				startActivity(intent);
			}
		});
        
        Button LinesButton = (Button) findViewById(R.id.LinesButton);
        LinesButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(PlayerCommentsListActivity.this,WebViewActivity.class);
				intent.putExtra("SELECTED_ACTION", 2);
				intent.putExtra("SELECTED_FEED_URL", "");
				startActivity(intent);
			}
		});
        
        Button PlayersButton = (Button) findViewById(R.id.PlayersButton);
        PlayersButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(PlayerCommentsListActivity.this,PlayersScreenActivityNew.class);
				startActivity(intent);
			}
		});
        Button FavoritesButton = (Button) findViewById(R.id.Favoritesicon);
        FavoritesButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(PlayerCommentsListActivity.this,FavoriteActivity.class);
				startActivity(intent);
			}
		});
  Button MyaccountButton = (Button) findViewById(R.id.myaccount);
        MyaccountButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(PlayerCommentsListActivity.this,MyAccountActivity.class);
				startActivity(intent);
			}
		});
        RefreshButton=(ImageView)findViewById(R.id.refresh_button);
        RefreshButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{

			}
		});
        SportItemButton = (TextView) findViewById(R.id.sport_item_selector);
        SportItemButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{

			}
		});
        // Loading starts before UpdateList, which binds the still-empty adapter so the list
        // appears while the dialog shows.
        loadPlayerCommentsList();
        
                    
        UpdateList();
        registerForContextMenu(getListView());
        
        
        Bundle extras = getIntent().getExtras();
        // Without extras, fromActivity is 0 and falls to the default case, so no tab is
        // highlighted; only 1, 2, 3 and 13 change a background.
        int fromActivity = extras != null ? extras.getInt("FROM_ACTIVITY") : 0; 
        switch (fromActivity) {
        	case 1: NewsButton.setBackgroundResource(R.drawable.news_pressed_blue); break;
        	case 2: LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue); break;        	
        	case 3: PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue); break;
        	case 13: FavoritesButton.setBackgroundResource(R.drawable.favorites_pressed_blue); break;
        	        	        	
        	default: break; 
        }
    }

	private void loadPlayerCommentsList() {
		// Defaults to "0" when the Intent has no extras; if extras exist but lack the key,
		// getString returns null and that is what the thread receives.
		String ID = "0";
    	Bundle bundle = getIntent().getExtras(); 
    	if(bundle != null)
    	{
    		ID  = bundle.getString("SELECTED_PLAYER_PROFILE");
    	}
    		
		// Fast scroll is turned off during loading; UpdateList turns it back on after the data
		// arrives.
		getListView().setFastScrollEnabled(false);
		
		TextView tv = (TextView) findViewById(R.id.PageLabel);
    	String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
    	// The header is formatted with SportItemActivity's current news type.
    	String headerLabel = String.format(getResources().getString(R.string.player_comments_header), SportItemActivity.getCurrentNewsType());
    	String loadingMessage = getResources().getString(R.string.laoding_player_comments_msg);
    	tv.setText(headerLabel); 
    	
    	
    	// Mode 4 with the player ID requests that player's comments.
    	playerlineinfothread = new PlayerLineInfoThread(this, 4, ID);
    	playerlineinfothread.start();
    	
        waitingfordata = ProgressDialog.show(PlayerCommentsListActivity.this, 
        										loadingHeader, 
        										loadingMessage);
	}

	private void UpdateList() 
	{
		
		// Setting the adapter again makes the list redraw from the refreshed PlayerCommentsArray.
		setListAdapter(PlayerCommentsAdapter);

		int count = PlayerCommentsAdapter.getCount();
	
		boolean ReindexSectionIndexer = true;
		
		// HACK to reset the fast scroller
		if(ReindexSectionIndexer)
		{
			// Turning fast scroll off and on again rebuilds the scroller for the current number of
			// comments.
			getListView().setFastScrollEnabled(false);
			getListView().setFastScrollEnabled(true);

			jiggleListView();
		}
	}

	public void UpdateArray(Object FeedObject, boolean isMoreItems) 
	{

		Message message = new Message();
		message.what = MSGNEWFEEDITEMINFO;
		// The result travels in message.obj so the list is changed only on the handler's thread.
		message.obj = FeedObject;
		viewUpdateHandler.sendMessage(message);
	}

	Handler viewUpdateHandler = new Handler()
    {
           public void handleMessage(Message msg) 
           {
                 switch(msg.what)
                 {
                 	case MSGNEWFEEDITEMINFO:
                        // A message that arrives after onDestroy is dropped before it can touch
                        // the list or the dialog.
                        if(destroyed)
                        	break;
                        // A null result keeps the existing comments; a non-null one replaces them
                        // completely rather than appending.
                        if(msg.obj != null)
                        {
                        	PlayerCommentsArray.clear();
                        	PlayerCommentsArray.addAll((List<PlayerCommentItem>) msg.obj);
                        }
                        if(waitingfordata != null)
                        	waitingfordata.dismiss();
                        UpdateList();
                        break;
                    default:
                    	break;
                 }
           }
     };
    
     protected void onListItemClick(ListView l, View v, int position, long id) 
 	{
 		int CurrentPosition = position;
 			
 		// Only reads the tapped comment's ID and title; no screen is opened.
 		String itemId = PlayerCommentsArray.get(CurrentPosition).ID;
 		String itemTitle = PlayerCommentsArray.get(CurrentPosition).Title;
 	}
	

	/*
	 * Toggles the list view width by one pixel to force a relayout
	 */
	private void jiggleListView()
	{
	    LinearLayout.LayoutParams params = null;
	    if (FLAG_THUMB_PLUS)
	      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
	    		  ViewGroup.LayoutParams.FILL_PARENT);
	    else
	      params = new LinearLayout.LayoutParams(getListView().getWidth() - 1, ViewGroup.LayoutParams.FILL_PARENT);
	    getListView().setLayoutParams(params);
	    FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        // Returns true without adding menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case ABOUT_ACTIVITY_ID:
                // Runs when the selected item's ID matches ABOUT_ACTIVITY_ID (2).
                handleMenuAbout();
                break;
                
            case EXIT_ACTIVITY_ID:
                handleMenuExit();
                break;
        }
        
        // Every selection is reported as handled, whatever its ID.
        return true;
    }

    private void handleMenuAbout() 
	{
    	View messageView = View.inflate(this, R.layout.about, null);
        TextView textView = (TextView)messageView.findViewById(R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(R.string.about_message);
        
        // The second setPositiveButton replaces the first, so the dialog shows one OK button that
        // only closes it.
        new AlertDialog.Builder(this)
            .setTitle(getResources().getText(R.string.about_title))
            .setView(messageView)
            .setPositiveButton(android.R.string.ok, null)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}})
            .show();
    }
    
    private void handleMenuExit() {
    	// Kills the app's process immediately, so no further lifecycle callbacks such as onDestroy
    	// run.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
    	// The flag is set before pending messages are removed, because the thread can still post a
    	// new message afterwards and the handler must ignore it.
    	destroyed = true;
    	viewUpdateHandler.removeMessages(MSGNEWFEEDITEMINFO);
    	if(waitingfordata != null)
    		waitingfordata.dismiss();
    	super.onDestroy();
    }
}
