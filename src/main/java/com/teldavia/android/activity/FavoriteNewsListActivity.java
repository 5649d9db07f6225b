/*
 * Shows a paged list of favorite news items, but only when the stored login flag is "TRUE";
 * otherwise it offers a dialog that leads to the account screen. loadNewsList starts a
 * PlayerLineInfoThread for one page and shows a progress dialog. The thread calls back into
 * UpdateArray, which stores the page in tempArray and posts a message to viewUpdateHandler. The
 * handler, on the UI thread, closes the dialog and either merges the page through UpdateList or
 * steps the page counter back. A trailing "more" entry in the list asks for the next page.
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
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.NewFeedbackCreateActivity;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class FavoriteNewsListActivity extends TrackedListActivity implements IPlayerLineView 
{
	/**
	 * Request code for the news type picker, matched again in onActivityResult.
	 */
	private static final int NEWS_TYPE_ACTIVITY_ID = 4;
	private static final int ABOUT_ACTIVITY_ID = 2;
	private static final int EXIT_ACTIVITY_ID = 3;
	private static final int FEEDBACK_ACTIVITY_ID = 5;
	public static final String SELECTED_NEWS_ITEM_KEY = "SELECTED_NEWS_ITEM";

	/**
	 * Backing list shared with NewsAdapter, so changing it and then calling notifyDataSetChanged
	 * updates the screen.
	 */
	private ArrayList<NewsItem> NewsArray = new ArrayList<NewsItem>();
	/**
	 * Holds the last page the thread delivered, until UpdateList merges it into NewsArray.
	 */
	private List<NewsItem> tempArray = new ArrayList<NewsItem>();
	private ProgressDialog waitingfordata; 
	NewsInfoAdapter NewsAdapter;
	/**
	 * Zero-based index of the last page requested, sent to the thread as a string.
	 */
	private int CurrentPageNumber = 0;
    protected static final int MSGNEWFEEDITEMINFO = 1;
    public static final String TAG = "Playerline";
    PlayerLineInfoThread playerlineinfothread;
    SharedPreference sp;
    private String SelectedNewsType=null;
    /**
     * Tracks which of the two widths jiggleListView set last.
     */
    private boolean FLAG_THUMB_PLUS;
    private ImageView RefreshButton;
    private TextView SportItemButton;
    
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	      
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.favorite_news_list);
		sp = new SharedPreference();
		NewsAdapter = new NewsInfoAdapter(this, R.layout.news_list_item, NewsArray);
		setListAdapter(NewsAdapter);
		getListView().setTextFilterEnabled(true);
		getListView().setFastScrollEnabled(false);
		Button LinesButton = (Button)findViewById(R.id.LinesButton);
		LinesButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteNewsListActivity.this, WebViewActivity.class);
				intent.putExtra("SELECTED_ACTION",2); 
				intent.putExtra("SELECTED_FEED_URL","");
				startActivity(intent);
			
			}
		});
		
		findViewById(R.id.PlayersButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(FavoriteNewsListActivity.this, PlayersScreenActivityNew.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.Favoritesicon).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent1 = new Intent(FavoriteNewsListActivity.this, FavoriteActivity.class);
				startActivity(intent1);
			}
		});
		
		findViewById(R.id.myaccount).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteNewsListActivity.this, MyAccountActivity.class);
				startActivity(intent);
			}
		});
		
		TextView AllTab=(TextView)findViewById(R.id.allnews);
		AllTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteNewsListActivity.this, NewsListActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				refreshList();
			}
		});
		
		TextView SportItemButton = (TextView)findViewById(R.id.sport_item_selector);
		SportItemButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				handleMenuNewsType(); 
			}
		});
	
		CurrentPageNumber = 0;
		 // The login flag must be exactly "TRUE" for the list to load.
		 String LoginStatus = SharedPreference.getData(getApplicationContext(), "ISLOGIN");
		
		if(LoginStatus.equals("TRUE"))
		{
			loadNewsList("0");
			// Runs before the thread has delivered anything, so tempArray is still empty at this
			// point and no entries are added.
			UpdateList();
			registerForContextMenu(getListView());
		}
		else
		{
		     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		     {
		          
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						
						Intent myaccount=new Intent(FavoriteNewsListActivity.this,MyAccountActivity.class);
					     startActivity(myaccount);
					
						break;

					default:
						break;
					}
					
				}
		     };
		        
		     
		     AlertDialog.Builder builder = new AlertDialog.Builder(this);
		     builder.setMessage("You need to be logged in to use this functionality.")
		     .setPositiveButton("Ok", dialogClickListener).show();
		}
		SportItemButton.setText("News Type");
	}
	
	/**
	 * Clears every list, goes back to page 0 and loads it again, for example after the news type
	 * changes.
	 */
	private void refreshList() 
	{
		NewsArray.clear();
		NewsAdapter.clear();
		tempArray.clear();
		setListAdapter(NewsAdapter);
		CurrentPageNumber = 0;
		loadNewsList("0");
	}
    private void loadNewsList(String pageNumber) 
    { 
		TextView tv = (TextView) findViewById(R.id.PageLabel);
   
    	String headerLabel = String.format(getResources().getString(R.string.news_header), SportItemActivity.getCurrentNewsType());
    	tv.setText(headerLabel);
    	// Records the type used for this load so that onActivityResult can tell whether the picker
    	// changed it.
    	this.SelectedNewsType=SportItemActivity.getCurrentNewsType();
        String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
        String loadingMessage = getResources().getString(R.string.laoding_favorite_news);       
    	// The thread gets this activity as its callback and reports through UpdateArray.
    	playerlineinfothread = new PlayerLineInfoThread(this, 7, pageNumber);
    	playerlineinfothread.start();    
        // The dialog stays up until viewUpdateHandler or onStop dismisses it.
        this.waitingfordata = ProgressDialog.show(this,loadingHeader, loadingMessage);
    }
    
    
    private void UpdateList()
    {
    	
    	Log.e("Current page", String.valueOf(CurrentPageNumber));
    	Log.e("News adapdet count", String.valueOf(tempArray.size()));
    	// On page 0, a result with exactly one entry counts as empty, so the not-found view is
    	// shown and nothing is added.
    	if(CurrentPageNumber==0 && tempArray.size()==1)
		{
			Log.e("NO DATA", "NO DATA");
			TextView nodata=(TextView) findViewById(R.id.notfound);
			nodata.setVisibility(View.VISIBLE);
		}
		else
		{
			// Drop the trailing "more" entry before appending the next page
			if(CurrentPageNumber>0)
				NewsArray.remove(NewsArray.size()-1);
			
			for(NewsItem item : tempArray){
				Log.e("",item.Name);
				// Skips entries whose Name contains "Hundred" and whose Position is "0".
				if(!(item.Name.contains("Hundred") && item.Position.equals("0")))
					NewsArray.add(item);
			}
			
			Log.e("count of newsarray", String.valueOf(NewsArray.size()));
			NewsAdapter.notifyDataSetChanged();
			NewsAdapter.getCount();
			boolean ReindexSectionIndexer = true;
			if(ReindexSectionIndexer)
			{
				// Turning fast scroll off and on again, together with the width change below,
				// makes the list rebuild its section index for the new items.
				getListView().setFastScrollEnabled(false);
				getListView().setFastScrollEnabled(true);
				jiggleListView();
			}
		}
	}

	@Override
	public void UpdateArray(Object FeedObject , boolean isMoreItems) {
		if(FeedObject==null) {
			if (PlayerLineInfoThread.isError) {
				this.runOnUiThread(new Runnable() {
				     public void run() {
					     Toast.makeText(getApplicationContext(),
					    		 "Could not download data from the server, please try again later.",
					    			 Toast.LENGTH_LONG).show();						
        				}
                });
			}
		}
		else {
			if(tempArray!=null)
				tempArray.clear();
			tempArray = (List<NewsItem>)FeedObject;
		}
		
	
		Message m = new Message();
		m.what = MSGNEWFEEDITEMINFO;
		if(FeedObject==null)
			m.arg1 = 1;
		viewUpdateHandler.sendMessage(m);
	}
	
	Handler viewUpdateHandler = new Handler() 
	{
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case MSGNEWFEEDITEMINFO: 
					try
					{
						if(waitingfordata!=null)
							waitingfordata.dismiss();
					} 
					catch(Exception e)
					{}
					if(msg.arg1==0)
						UpdateList();
					else if(CurrentPageNumber>0)
						CurrentPageNumber--;
				 break;
	      }
	    }
	};
   
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int currentPosition=position;
		
		// The "more" entry asks for the next page rather than opening an article.
		if(NewsArray.get(currentPosition).isMoreItem){
			CurrentPageNumber++;
			loadNewsList(String.valueOf(CurrentPageNumber));
		
		}
		else {
			NewsInfoAdapter.ViewHolder holder = (NewsInfoAdapter.ViewHolder) v.getTag();
			if(holder!=null)
				holder.image.setVisibility(View.INVISIBLE);
			
			NewsItem SelectedNewsItem = NewsArray.get(currentPosition);
			SelectedNewsItem.UpdateReadStatus();
			Intent intent = new Intent(this, NewsItemActivity.class);
			intent.putExtra("FROM_ACTIVITY", 1);
			intent.putExtra("SELECTED_NEWS_ITEM", (Parcelable)SelectedNewsItem);
			startActivity(intent);
		}
	}

	// Alternates the list width to force a relayout after re-enabling fast scroll
	private void jiggleListView()
	{
		int newWidth;		
		// Alternates between -1, which is FILL_PARENT, and one pixel less than the current width.
		// For example, 480 becomes 479, and the next call sets fill parent again, so each call
		// changes the size and forces a new layout.
		if(FLAG_THUMB_PLUS)
			newWidth = -1;
		else
			newWidth = getListView().getWidth()-1;
		
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams( newWidth, LinearLayout.LayoutParams.FILL_PARENT );		
		getListView().setLayoutParams( l );
		
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
	}


	private void handleMenuAbout() 
	{
		View view = View.inflate(this, R.layout.about, null);
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.about_message);
		new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.about_title)).setView(view).setPositiveButton(
				android.R.string.ok, null).setPositiveButton("OK",
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int whichButton) 
							{
							}
						}).show();
	}

	private void handleMenuExit() 
	{
	}

	private void handleMenuFeedback() {
		Intent i = new Intent(this, NewFeedbackCreateActivity.class);
		startActivity(i);
	}

	private void handleMenuNewsType() 
	{
		Intent intent = new Intent(this, SportItemActivity.class); 
		intent.putExtra("FROM_ACTIVITY", 1);
		intent.putExtra("SELECTED_DIALOG_TYPE", "NEWS_TYPE");
		startActivityForResult(intent, NEWS_TYPE_ACTIVITY_ID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // A cancelled picker changes nothing and does not reach super.
        if (resultCode == Activity.RESULT_CANCELED) 
		{
            return;
        }
        
        switch(requestCode) 
		{
        case NEWS_TYPE_ACTIVITY_ID:
        	// Compares by reference, so a refresh happens only when the current type is a
        	// different String object from the one recorded in loadNewsList.
        	if(this.SelectedNewsType!=SportItemActivity.getCurrentNewsType())
        		refreshList();        	
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the progress dialog if the activity stops while a load is still running.
		if(waitingfordata!=null)
			waitingfordata.dismiss();
		
	}
}
