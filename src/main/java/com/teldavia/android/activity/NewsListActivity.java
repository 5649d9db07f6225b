/*
 * Shows a paged news list whose rows come from a background PlayerLineInfoThread started in mode 0
 * with a page number. loadNewsList starts the thread and a progress dialog. The thread's result
 * comes back through UpdateArray, which stores the page in tempArray and posts a message to
 * viewUpdateHandler. On the main thread, the handler dismisses the dialog and either appends the
 * page via UpdateList or steps the page counter back. CurrentPageNumber, NewsArray and tempArray
 * are shared by these steps; refreshList resets all three before loading page 0, and tapping the
 * trailing "more" row requests the next page.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.NewFeedbackCreateActivity;
import com.crittercism.app.Crittercism;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedListActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsListActivity extends TrackedListActivity  implements IPlayerLineView {
	public static final String TAG = "Playerline";
	
	/**
	 * Records which width jiggleListView applied last, so each call alternates between full width
	 * and one pixel narrower.
	 */
	private boolean FLAG_THUMB_PLUS;
	private ProgressDialog waitingfordata;
	SharedPreference sharedpreference;
	
	private TextView SportItemButton;
	private ImageView RefreshButton;
	
	/**
	 * Backs NewsAdapter directly, so adding to or removing from this list changes the rows shown
	 * once notifyDataSetChanged runs.
	 */
	private ArrayList<NewsItem> NewsArray = new ArrayList<NewsItem>();
	/**
	 * Holds the most recently downloaded page until UpdateList copies it into NewsArray.
	 */
	private List<NewsItem> tempArray = new ArrayList<NewsItem>();
	
	NewsInfoAdapter NewsAdapter;

	/**
	 * Page last requested; UpdateList treats any value above zero as "appending to an existing
	 * list" and strips its "more" row first.
	 */
	private int CurrentPageNumber = 0;
	/**
	 * News type in effect at the last load, checked in onActivityResult to decide whether a reload
	 * is needed.
	 */
	private String SelectedNewsType = null;
	private static final int NEWS_TYPE_ACTIVITY_ID = 4;
	public static final String SELECTED_NEWS_ITEM_KEY = "SELECTED_NEWS_ITEM";

	PlayerLineInfoThread playerlineinfothread;
	protected static final int MSGNEWFEEDITEMINFO = 1;
	
	private static final String Auth_Key = "YOUR_AUTH_KEY";
	private static final String Secret_Key = "YOUR_SECRET_KEY";
	private static final String CrittercismId = "YOUR_CRITTERCISM_APP_ID";
	
    @Override
    public boolean onSearchRequested() { return false; }
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.news_list);
        
		Utils.setApplicationContext(getApplicationContext());
		Utils.onCrittercism();
		
		/* Crittercism crash reporting */
		if(SharedPreference.getData(getApplicationContext(),"CRITTERCISM").equals("ON")){
			// Crash reporting is started only when the stored preference equals "ON".
			Crittercism.init(getApplicationContext(), CrittercismId);
		}
        sharedpreference = new SharedPreference();
        
        // Google Analytics
        EasyTracker.getTracker().setContext(getApplicationContext());
        
        NewsAdapter = new NewsInfoAdapter(NewsListActivity.this, R.layout.news_list_item, NewsArray);
        setListAdapter(NewsAdapter);
        // Fast scrolling starts off; UpdateList turns it back on after each load to rebuild the
        // scroller.
        getListView().setTextFilterEnabled(true);
        getListView().setFastScrollEnabled(false);
        
        findViewById(R.id.LinesButton).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(NewsListActivity.this,WebViewActivity.class);
				intent.putExtra("SELECTED_ACTION", 2);
				intent.putExtra("SELECTED_FEED_URL", "");
				startActivity(intent);
			}
		});
        
        findViewById(R.id.PlayersButton).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(NewsListActivity.this,PlayersScreenActivityNew.class);
				startActivity(intent);
			}
		});
        
        findViewById(R.id.Favoritesicon).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(NewsListActivity.this,FavoriteActivity.class);
				startActivity(intent);
			}
		});
        
        findViewById(R.id.myaccount).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(NewsListActivity.this,MyAccountActivity.class);
				startActivity(intent);
			}
		});
        
        findViewById(R.id.FavoriteTab).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				Intent intent=new Intent(NewsListActivity.this,FavoriteNewsListActivity.class);
				startActivity(intent);
			}
		});
        
		RefreshButton=(ImageView)findViewById(R.id.refresh_button);
        RefreshButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				refreshList();
			}
		});
        
        SportItemButton = (TextView) findViewById(R.id.sport_item_selector);
        SportItemButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				handleMenuNewsType();
			}
		});
        CurrentPageNumber = 0;
        // onCreate loads page 0; the UpdateList call that follows runs while tempArray is still
        // empty, so it appends nothing and only resets the fast scroller.
        loadNewsList("0");
        UpdateList();
        registerForContextMenu(getListView());
        SportItemButton.setText("News Type"); 
        
    }
	
	private void refreshList() {
		// Every list is emptied and the page reset to 0 before reloading, so UpdateList sees page
		// 0 and does not try to strip a "more" row from an empty list.
		NewsArray.clear();
		NewsAdapter.clear();
		tempArray.clear();
		setListAdapter(NewsAdapter);
		CurrentPageNumber = 0;
		loadNewsList("0");
	}
	
	private void loadNewsList(String pageNumber) {
		// set page label
		TextView tv = (TextView) findViewById(R.id.PageLabel);
		// The header and SelectedNewsType both come from SportItemActivity's current news type at
		// load time.
		String headerLabel = String.format(getResources().getString(R.string.news_header), SportItemActivity.getCurrentNewsType());
		tv.setText(headerLabel); 
		SelectedNewsType = SportItemActivity.getCurrentNewsType();
		String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
		String loadingMessage = getResources().getString(R.string.laoding_news_msg);
		
    	playerlineinfothread = new PlayerLineInfoThread(this, 0, pageNumber);
    	// The dialog is assigned right after the thread starts; the handler only runs after this
    	// main-thread method returns, so waitingfordata is already set when the result is handled.
    	playerlineinfothread.start();
    	
        waitingfordata = ProgressDialog.show(NewsListActivity.this, 
        										loadingHeader, 
        										loadingMessage);
	}
	
	/*
	 * Appends the items saved in <code>tempArray</code> to the news list (dropping the
	 * trailing "more" item on later pages) and refreshes the list view.
	 * */

	private void UpdateList() 
	{
		// Relies on NewsArray still ending with the "more" row that was tapped; for example, 20
		// items plus a "more" row on page 0 become 20 items followed by page 1's items.
		if(CurrentPageNumber > 0)
		{
			NewsArray.remove(NewsArray.size()-1);
		}
		
		for (Iterator<NewsItem> i =  tempArray.iterator(); i.hasNext();) {
			NewsItem newsItemBO =  i.next();
				NewsArray.add(newsItemBO);
		}
		NewsAdapter.notifyDataSetChanged();

		int count = NewsAdapter.getCount();
	
		boolean ReindexSectionIndexer = true;
		
		// HACK to reset the fast scroller
		if(ReindexSectionIndexer)
		{
			// Turning fast scroll off and on again makes the list rebuild its scroller for the new
			// item count.
			getListView().setFastScrollEnabled(false);
			getListView().setFastScrollEnabled(true);

			jiggleListView();
		}
	}

	/**
	 * May run off the main thread, so it touches views only through runOnUiThread or
	 * viewUpdateHandler; a null FeedObject means the download produced nothing.
	 */
	public void UpdateArray(Object FeedObject, boolean isMoreItems) 
	{
		/*
		 FeedObject is a list of <code>NewsItem</code> or null if the download failed
		 */
		if(FeedObject == null) {
			 // The toast is shown only when the thread flagged an error; a null result without
			 // that flag fails quietly.
			 if(PlayerLineInfoThread.isError){
			 //Show message: could not download data from the server...
				 runOnUiThread(new Runnable() 
		        {
		            public void run() 
		            {
		            	Toast.makeText(NewsListActivity.this.getApplicationContext(), "Could not download data from the server, please try again later.", Toast.LENGTH_LONG).show();
		            }
		        });			 }
		 }
		 else
		 {
			 if(tempArray != null)
			 {
				// Empties the previous page's list object before tempArray is pointed at the new
				// result.
				tempArray.clear();
			 }
			 tempArray = (List<NewsItem>) FeedObject;
			 Log.e("count of news", String.valueOf(tempArray.size()));
		 }
		 
		 Message message = new Message();
		 message.what = MSGNEWFEEDITEMINFO;
		 // arg1 stays 0 for a successful page and becomes 1 on failure; the handler branches on
		 // it.
		 if(FeedObject == null)
			 message.arg1 = 1;
		 viewUpdateHandler.sendMessage(message);
	}

	Handler viewUpdateHandler = new Handler()
    {
           public void handleMessage(Message msg) 
           {
                 switch(msg.what)
                 {
                 	case MSGNEWFEEDITEMINFO:
                        try 
						{
							if(waitingfordata != null)
							{
								// Dismissal exceptions are swallowed so a dialog that can no
								// longer be dismissed does not stop the list update below.
								waitingfordata.dismiss();
							}
						} catch (Exception e) {}
                        // A failed page keeps the list and its "more" row, and steps the page
                        // number back so the next tap asks for the same page again.
                        if(msg.arg1 == 0)
                        	UpdateList();
                        else if(CurrentPageNumber > 0)
                        	CurrentPageNumber--;
                        break;
                    default:
                    	break;
                 }
           }
     };
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		int CurrentPosition = position;
		// A row flagged isMoreItem loads the next page instead of opening an article; for example,
		// a tap on page 0's "more" row increments CurrentPageNumber to 1 and requests page "1".
		if(NewsArray.get(CurrentPosition).isMoreItem)
		{
			CurrentPageNumber++;
			loadNewsList(String.valueOf(CurrentPageNumber));
		}
		else
		{
			Object o = v.getTag();
			NewsInfoAdapter.ViewHolder HR;

			if(o != null)
			{
				HR = (NewsInfoAdapter.ViewHolder) o;
				// Hides the tapped row's image at once, using the ViewHolder the adapter stored as
				// the view's tag, before the item's read status is updated.
				HR.image.setVisibility(View.INVISIBLE);
			}

			NewsItem nibo  =   NewsArray.get(CurrentPosition);
			nibo.UpdateReadStatus();
			
			Intent intent=new Intent(NewsListActivity.this, NewsItemActivity.class);
			intent.putExtra("FROM_ACTIVITY", 1);
			// The cast requires NewsItem to be Parcelable for it to travel in the Intent.
			intent.putExtra(SELECTED_NEWS_ITEM_KEY, (Parcelable) nibo);
			startActivity(intent);
		}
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

	private void handleMenuAbout() 
	{
    	View messageView = View.inflate(this, R.layout.about, null);
        TextView textView = (TextView)messageView.findViewById(R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(R.string.about_message);
        
        // Links in the about text are clickable through LinkMovementMethod; the second
        // setPositiveButton replaces the first, so the dialog has one OK button that only closes
        // it.
        new AlertDialog.Builder(this)
            .setTitle(getResources().getText(R.string.about_title))
            .setView(messageView)
            .setPositiveButton(android.R.string.ok, null)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}})
            .show();
    }
    
    private void handleMenuExit() {
    }
    	
	private void handleMenuFeedback() {
		Intent i = new Intent(this, NewFeedbackCreateActivity.class);
		startActivity(i);
    }

    private void handleMenuNewsType() {
    	Intent intent=new Intent(NewsListActivity.this, SportItemActivity.class);
    	intent.putExtra("FROM_ACTIVITY", 1);
    	intent.putExtra("SELECTED_DIALOG_TYPE", "NEWS_TYPE");
		// The result comes back to onActivityResult under NEWS_TYPE_ACTIVITY_ID.
		startActivityForResult(intent, NEWS_TYPE_ACTIVITY_ID);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result code of 0 (cancelled) is ignored, including the superclass call.
    	if (resultCode != 0) {
    		switch(requestCode) {
    			case NEWS_TYPE_ACTIVITY_ID: {
    				// Reloads from page 0 when the stored news type is not the same String object
    				// as the current one.
    				if (SelectedNewsType != SportItemActivity.getCurrentNewsType()) {
    					refreshList();
    				}
    			} break;
    		}
    		
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		// Dismisses any open loading dialog when the screen stops, so it is not left attached to a
		// hidden window.
		if(waitingfordata != null )
		{
			waitingfordata.dismiss();
		}

	}
}
