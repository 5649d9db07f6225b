/*
 * Shows one web page inside a WebView, chosen by an action code in the launching intent, with a
 * row of buttons that open the app's other screens. onCreate sets up the WebView and its
 * callbacks, wires the buttons, then calls loadWebViewItem, which sets the header text, queues the
 * page load through loadURL and opens a progress dialog. When a page finishes, the WebViewClient
 * sends MSGNEWFEEDITEMINFO to viewUpdateHandler, which closes that dialog. The waitingfordata
 * dialog and the CurrentAction code are shared between these steps and the callbacks. For the
 * lines page, choosing a new sport type in SportItemActivity reloads the page through
 * onActivityResult.
 */
package com.teldavia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavia.android.R;
import com.teldavia.android.http.PlayerLineInfoThread;

public class WebViewActivity extends Activity implements IPlayerLineView{
	
	
	/**
	 * Used as a menu item id in onOptionsItemSelected, not as an activity request code.
	 */
	private static final int ABOUT_ACTIVITY_ID = 103;
	private static final int EXIT_ACTIVITY_ID = 104;

	private WebView playerlineWebview;
	private RelativeLayout webviewLayout;
	
	private ProgressDialog waitingfordata;
	/**
	 * The only message code viewUpdateHandler acts on; both page callbacks send it to close the
	 * loading dialog.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;
	
	/**
	 * Action code for the sport-lines page; the other action codes in loadWebViewItem (8 to 12 and
	 * 15) are written as bare numbers.
	 */
	public static final int LINES = 2;
	
	
	/*
	 * Player page item types...
	*/
	public static final int PLAYER_WIKIPEDIA_ITEM 	= 3;
	public static final int PLAYER_YOUTUBE_ITEM 	= 4;
	public static final int PLAYER_GOOGLE_ITEM		= 5;
	public static final int PLAYER_TWITTER_ITEM 	= 6;
	public static final int PLAYER_BLOG_ITEM 		= 7;
	
	
	/**
	 * Intent extra keys: the action code decides which page loadWebViewItem opens, and the feed
	 * URL is the address loaded for actions 8 to 12.
	 */
	public static final String SELECTED_ACTION_KEY 		= "SELECTED_ACTION";
	public static final String SELECTED_FEED_KEY 		= "SELECTED_FEED_URL";
	
	
	/**
	 * Set from the intent in loadWebViewItem and read later by the WebViewClient callbacks, so it
	 * must be set before any page event fires.
	 */
	int CurrentAction;

	PlayerLineInfoThread  playerlineinfothread;
	
	private ImageView RefreshButton;

	/**
	 * Created on the main thread when the activity is built, so its messages and posted runnables
	 * run on the UI thread, where dialogs and the WebView may be touched.
	 */
	Handler viewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what)
        	{
        	case MSGNEWFEEDITEMINFO:
        	{
        		if(waitingfordata != null)
        			waitingfordata.dismiss();
        		
        		UpdateList();

         		break;
        	}
        	}
        }
    };
    
	private String SelectedNewsType = null;
	
	public static final int SPORT_TYPE_ACTIVITY_ID = 200;

	
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
       	// Window features must be requested before setContentView, or the framework throws.
       	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        
        setContentView(R.layout.webview_screen);
        
        
        webviewLayout = (RelativeLayout) findViewById(R.id.WebViewLayout);
                
        
        playerlineWebview = (WebView)findViewById(R.id.playerline_webview);
        
        
        WebSettings webSettings = playerlineWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Replaces the WebView's default user-agent string with a fixed one for every request.
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        
        playerlineWebview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
          });
        
        playerlineWebview.setWebViewClient(new WebViewClient()
        {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
        		// Routes the clicked link through loadURL, and returning true stops the WebView
        		// from loading it on its own, so the page load happens only once.
        		loadURL(url, null);
        		
        		if(CurrentAction == LINES)
        		{
        			// Closes any open dialog before showing a new one, so at most one loading
        			// dialog is referenced by waitingfordata on the lines page.
        			if(waitingfordata != null)
        				waitingfordata.dismiss();
        			waitingfordata = ProgressDialog.show(WebViewActivity.this, getResources().getString(R.string.laoding_dialog_header),
        					getResources().getString(R.string.laoding_lines_msg));
        		}
        		
              return true;
            }
        	
        	public void onPageStarted(WebView view, String url, Bitmap favicon) 
        	{
        		super.onPageStarted(view, url, favicon);

        		// player tweets page
        		if(CurrentAction == 11)
           		{
        			  Message m = new Message();
           		      m.what = MSGNEWFEEDITEMINFO;
           		      viewUpdateHandler.sendMessage(m);
           		      super.onPageStarted(view, url, favicon);
           		      
           		      webviewLayout.setVisibility(View.VISIBLE);  
           		}
        	}

          
        	public void onPageFinished(WebView view, String url) 
        	{
        		  // Sent as a message, not called directly, so the dialog is dismissed from the
        		  // handler's queue on the UI thread.
        		  Message m = new Message();
        		      m.what = MSGNEWFEEDITEMINFO;
        		      viewUpdateHandler.sendMessage(m);
        		      super.onPageFinished(view, url);
        		      
        		      // Shows the page area once any page finishes, whatever the action code.
        		      webviewLayout.setVisibility(View.VISIBLE);  
        	}
          });
       
		 Button NewsButton = (Button) findViewById(R.id.NewsButton);
	        NewsButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	Intent intent = new Intent(WebViewActivity.this,NewsListActivity.class);
	            	startActivity(intent);
	            }
	        });
	        
	        
	        
	        Button LinesButton = (Button) findViewById(R.id.LinesButton);
	        LinesButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	
	            	// Starts a new copy of this activity in lines mode; the empty feed URL is not
	            	// read in that mode, since the LINES branch builds its own address.
	            	Intent intent = new Intent(WebViewActivity.this,WebViewActivity.class);
	            	
	       			intent.putExtra(WebViewActivity.SELECTED_ACTION_KEY ,WebViewActivity.LINES);
	       			intent.putExtra(WebViewActivity.SELECTED_FEED_KEY ,"");
	       			
	       			
	            	startActivity(intent);
	            }
	        });
	        
	        Button PlayersButton = (Button) findViewById(R.id.PlayersButton);
	        PlayersButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	
	            	Intent intent = new Intent(WebViewActivity.this,PlayersScreenActivityNew.class);
	            	startActivity(intent);
	            }
	        });
	        
	        Button FavoritesButton = (Button) findViewById(R.id.Favoritesicon);
	        FavoritesButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            	
	            	Intent intent = new Intent(WebViewActivity.this,FavoriteActivity.class);
	                
	                startActivity(intent);
	            	
	            }
	        });
	        
	        Button MyaccountButton = (Button) findViewById(R.id.myaccount);
	        MyaccountButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            		Intent intent = new Intent(WebViewActivity.this,MyAccountActivity.class);
	            		
	            		startActivity(intent);
	            }
	        });
	        
	        TextView SportItemButton = (TextView) findViewById(R.id.sport_item_selector);
	        SportItemButton.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) {
	            		handleMenuSportType();
	        	
	            }
	        });
		 
	     	// Remembers the current lines type so onActivityResult can tell whether the user
	     	// picked a different one.
	     	SelectedNewsType  = SportItemActivity.getCurrentLinesType();	
		 
		
		playerlineWebview.clearView();
		loadWebViewItem();
		// Besides the switch below, FROM_ACTIVITY only picks which nav button is shown pressed: 1
		// news, 2 lines, 3 players, 15 account; any other value highlights none.
		Bundle extras = getIntent().getExtras();    
		int Frompage = extras.getInt("FROM_ACTIVITY");
		switch(Frompage)
		{
		case 1:
			NewsButton.setBackgroundResource(R.drawable.news_pressed_blue);
			break;
		case 15:
			MyaccountButton.setBackgroundResource(R.drawable.account_pressed_blue);
			break;
		case 2:
			LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
			
			break;
		case 3:
			PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue);
			break;
		
		}
	    
	}
    
    
    private void loadWebViewItem()
    {
    	String loading_msg_header = getResources().getString(R.string.laoding_dialog_header);
    	
    	TextView tv = (TextView)findViewById(R.id.PageLabel);
    	
    	// Hidden by default; only the LINES branch shows the sport selector again, so reloading
    	// for another action hides it.
    	findViewById(R.id.sport_item_selector).setVisibility(View.GONE);

    	String header_str = "";
    	
    	String feedurl_intent = "";
    	
    	Intent in = getIntent();
  		Bundle extras = in.getExtras();
  		
  		// With no extras, CurrentAction keeps its previous value (0 on first creation), which
  		// matches no case, so no page is loaded and no dialog is shown.
  		if(extras != null)
  		{
  			CurrentAction = extras.getInt(WebViewActivity.SELECTED_ACTION_KEY);
  			feedurl_intent = extras.getString(WebViewActivity.SELECTED_FEED_KEY);
  		}
    	
    	switch(CurrentAction)
    	{
    	case WebViewActivity.LINES:
		{
    		findViewById(R.id.sport_item_selector).setVisibility(View.VISIBLE);
    		SelectedNewsType  = SportItemActivity.getCurrentLinesType();
    		Button LinesButton = (Button) findViewById(R.id.LinesButton);
    		LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
    	 	
    		
    		 header_str = SportItemActivity.getCurrentLinesType() + " " + getResources().getString(R.string.lines_header);
    		 
    		 String btn_strheader = getResources().getString(R.string.laoding_lines_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 // The lines type is appended as the last path segment; a type of ABC loads
    		 // .../feeds/iphoneapp/lines/ABC.
    		 loadURL(String.format("https://weekly.teldavia.com/feeds/iphoneapp/lines/%s", SportItemActivity.getCurrentLinesType()), null);
			// Opened after loadURL returns; the load itself is only queued, so the dialog is
			// showing before the page starts.
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_strheader);
			
			
			
		}
		break; 
  	
    	case 8:
    	{
    		// 		      Player Wikipedia screen...
    		 header_str = getResources().getString(R.string.player_wikipedia_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_player_bio_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 // Actions 8 to 12 differ only in header and dialog text; each loads the URL passed in
    		 // the intent.
    		 loadURL(feedurl_intent, null);
			
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    	}
    		break;
    	case 9:
    	{
    		 //	   Player videos...
    		 header_str = getResources().getString(R.string.player_video_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_player_video_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 loadURL(feedurl_intent, null);
			
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    	}
    	break;
    	case 10:
    	{
    		//	   Player articles...
    		 header_str = getResources().getString(R.string.player_articles_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_player_articles_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 loadURL(feedurl_intent, null);
			
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    	}
    	break;
    	
    	case 11:
    	{
    		// Player tweets page...
    		 header_str = getResources().getString(R.string.player_tweets_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_player_tweets_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 loadURL(feedurl_intent, null);
			
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    	}
    	break;
    		 // player blogs
    	case 12:
    	{
    		//	   Player blogs...
    		 header_str = getResources().getString(R.string.player_blogs_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_player_blogs_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 loadURL(feedurl_intent, null);
			
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    	}
    	break;
    	
    	// about our company Html page..
    	case 15:
    		Button MyaccountButton = (Button) findViewById(R.id.myaccount);
    		MyaccountButton.setBackgroundResource(R.drawable.account_pressed_blue);
    		
    		 header_str = getResources().getString(R.string.aboutus_header);
    		
    		 String btn_header = getResources().getString(R.string.laoding_aboutus_msg);
    		 
    		 tv.setText(header_str);
    		 
    		 // The about page uses a fixed address and ignores the feed URL extra.
    		 loadURL(String.format("https://weekly.teldavia.com/feeds/iphoneapp/about"), null);
			waitingfordata = ProgressDialog.show(WebViewActivity.this, loading_msg_header,
					btn_header);
    		
    	
    		break;
    		
    		
    	}
    }
   
    
    
    /**
     * Feed data passed to this view is ignored; the page content comes only from the WebView.
     */
    public void UpdateArray(Object FeedObject, boolean isMoreItems) {
		
    	
	}


	/**
	 * Posts the load to viewUpdateHandler instead of loading at once, so it runs on the UI thread
	 * after the current callback returns; the page loaded is always the full url as given.
	 */
	public void loadURL (final String url, final String postData) {
	      // Posted to the handler so the load runs on the UI thread
	      Runnable runnable = new Runnable() {
	         public void run() {
	        	 String urlBase = "";
	        	 String parameters = "";
	        	 // The split into base and query is computed, but both branches call loadUrl with
	        	 // the same unchanged url.
	        	 if (url.indexOf('?') > -1) {
	        		 urlBase = url.substring(0, url.indexOf('?') - 1);
	        		 parameters = url.substring(url.indexOf('?') + 1);
	        		 playerlineWebview.loadUrl(url);
	        	 } else {
	        		 playerlineWebview.loadUrl(url);
	        	 }
	        	 
	        	// Redraws the layout and moves focus into it after each load request.
	        	webviewLayout.postInvalidate();
	        	webviewLayout.requestFocus(View.FOCUS_DOWN);
	        }
	         
	      };
	      viewUpdateHandler.post(runnable);
	   }
    
 	
	private void UpdateList()
	{
		
	}
	
    /**
     * Returns true without adding items, so the menu has no entries of its own.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = true;
		
    return result;
	}
    
    /**
     * Only ABOUT_ACTIVITY_ID has an action; every item, handled or not, is reported as consumed by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		
	    	case ABOUT_ACTIVITY_ID:
	    		
	    		handleMenuAbout();
	    		break;
	    		
		}

		return true;
	}
	
	private void handleMenuAbout() 
	{
	    // The about text is shown in a custom view so its links can be clicked, which
	    // LinkMovementMethod enables.
	    View view = View.inflate(this, R.layout.about, null);
	    TextView tv = (TextView) view.findViewById(R.id.message);
	    tv.setMovementMethod(LinkMovementMethod.getInstance());
	    tv.setText(R.string.about_message);
	    
	    // The second setPositiveButton replaces the first, so the dialog shows a single "OK"
	    // button whose listener does nothing; AlertDialog closes itself on the click.
	    new AlertDialog.Builder(this).setTitle(
	    		getResources().getText(R.string.about_title)).setView(view).setPositiveButton(
	            android.R.string.ok,
	            null).setPositiveButton("OK",
      		      new DialogInterface.OnClickListener() 
	      		{
	    		      public void onClick
            		
    		    		  (DialogInterface dialog, int wgichButton) 
            		  {
	    		         
            		  }
	      		}).show();
	    
	   
	}
	
	private void handleMenuExit() 
	{
		// Ends the app's own process at once, skipping the normal activity finish callbacks.
		Process.killProcess(Process.myPid());
	}
	
	 private void handleMenuSportType() {
		
		 // Asks SportItemActivity for a news-type choice; the answer comes back in
		 // onActivityResult under SPORT_TYPE_ACTIVITY_ID.
		 Intent intent = new Intent(this, SportItemActivity.class);
			intent.putExtra("FROM_ACTIVITY", 1);
			intent.putExtra("SELECTED_DIALOG_TYPE", "NEWS_TYPE");

			startActivityForResult(intent, SPORT_TYPE_ACTIVITY_ID);
				
	 }
	 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      
	       	// Cancelled results are dropped completely, including the call to super, so the page
	       	// stays as it was.
	       	if (resultCode != RESULT_CANCELED)
            		{
                	// Check which request we're responding to
                	if (requestCode == SPORT_TYPE_ACTIVITY_ID) 
                	{
                		// SportItemActivity exposes the chosen type through a static getter, not
                		// through the result intent, so the check reads it from there.
                		if(SelectedNewsType != SportItemActivity.getCurrentLinesType())
                		{
                			SelectedNewsType = SportItemActivity.getCurrentLinesType();
                			// Reloads using the action code still in the intent, so the lines URL
                			// and header are rebuilt with the new type.
                			loadWebViewItem();
                		}
                	} 
                	
                	super.onActivityResult(requestCode, resultCode, data);
            	}
	 }
}
