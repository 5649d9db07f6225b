/*
 * Runs a tabbed sports news and players browser inside one list activity, switching between news,
 * player lists, comments, detail panes and a web view for player link pages. GenerateNewList is
 * the single navigation step: it resets the visible panes, sets header and tab highlight for the
 * chosen action, starts a load when no cached data is passed, and records a History entry.
 * UpdateArray stores loaded data in the list for the current action and posts a message to
 * viewUpdateHandler, whose UpdateList binds the matching adapter on the UI thread. The static
 * HistoryList is a back stack that onKeyDown pops and replays, and that onSaveInstanceState and
 * onCreate save and restore. A slide-in panel shares the selected news item by e-mail or through a
 * Facebook feed dialog.
 */
package com.teldavia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.teldavia.android.activity.SportItemActivity;
import com.teldavia.android.adapter.NewsInfoAdapter;
import com.teldavia.android.adapter.PlayerCommentsInfoAdapter;
import com.teldavia.android.adapter.PlayerInfoAdapter;
import com.teldavia.android.adapter.PlayerProfileNewsInfoAdapter;
import com.teldavia.android.bo.FeedItem;
import com.teldavia.android.bo.History;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.bo.PlayerCommentItem;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.bo.PlayerProfileItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.ImageLoader;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.view.TextOnlyButton;
import com.teldavia.android.view.TransparentPanel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerLine extends ListActivity {

	/**
	 * The only message code viewUpdateHandler reacts to. It is sent both after data is stored by
	 * UpdateArray and after a web page finishes loading, and in both cases it dismisses the
	 * progress dialog and rebinds the list.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;
	/**
	 * Options menu item ids, kept apart from the action codes below; onCreateOptionsMenu registers
	 * them and onOptionsItemSelected switches on them.
	 */
	private static final int SPORT_ITEM_ACTIVITY_ID = 101;
	private static final int NEWS_TYPE_ACTIVITY_ID = 102;
	private static final int ABOUT_ACTIVITY_ID = 103;
	private static final int EXIT_ACTIVITY_ID = 104;
	
	boolean isFirstCall = true;
	public static final String TAG = "Playerline";

	/**
	 * Action codes passed to GenerateNewList and held in CurrentAction. NEWS, LINES, PLAYERS and
	 * ABOUT_US are root screens: they clear the history before adding their own entry, so each one
	 * starts a new back stack.
	 */
	public static final int NEWS = 1;
	public static final int LINES = 2;
	public static final int PLAYERS = 3;
	public static final int ABOUT_US = 15;
	
	public static final int FAVORITE_NEWS = 13;
	public static final int FAVORITE_NEWS_PLAYERS = 14;
	public static final int FAVORITE_PLAYERS = 16;

	/**
	 * Drill-down codes, pushed on top of a root entry without clearing it. The five link codes
	 * from PLAYER_WIKIPEDIA_ITEM to PLAYER_BLOG_ITEM open a link taken from
	 * SelectedPlayerProfileItem.
	 */
	public static final int NEWS_ITEM = 4;
	public static final int PLAYER_COMMENTS = 5;
	public static final int PLAYER_PROFILE = 6;
	public static final int PLAYER_PROFILE_NEWS = 7;
	public static final int PLAYER_WIKIPEDIA_ITEM = 8;
	public static final int PLAYER_YOUTUBE_ITEM = 9;
	public static final int PLAYER_GOOGLE_ITEM = 10;
	public static final int PLAYER_TWITTER_ITEM = 11;
	public static final int PLAYER_BLOG_ITEM = 12;

	/**
	 * Set to true only by the Exit menu item. onDestroy clears the static history only when it is
	 * true, so a destroy caused by recreation, such as rotation, keeps the back stack.
	 */
	boolean isExitCalled = false;
    
	/**
	 * Static, so it outlives a single activity instance within the process. The last element is
	 * the screen now shown; each entry holds action, id, label, the loaded data and the list
	 * position to restore.
	 */
	private static List<History> HistoryList = new ArrayList<History>();

	/**
	 * Static and read by nearly every handler (clicks, refresh, search key, UpdateArray,
	 * UpdateList) to decide what the current screen is and what input means on it.
	 */
	private static int CurrentAction;
	/**
	 * Label of the item last opened from a list, taken from the row on click or from the top
	 * history entry on restore.
	 */
	private String PoddIDLabel;

	private ArrayList<FeedItem> FeedItems  = new ArrayList<FeedItem>();
	/**
	 * Backing list for NewsAdapter. Because the adapters wrap these lists, filling a list and then
	 * rebinding the adapter in UpdateList is enough to show new data.
	 */
	private ArrayList<NewsItem> NewsArray  = new ArrayList<NewsItem>();
	NewsInfoAdapter NewsAdapter;
	private ArrayList<PlayerItem> PlayersArray  = new ArrayList<PlayerItem>();
	PlayerInfoAdapter PlayerAdapter;
	private ArrayList<PlayerCommentItem> PlayerCommentsArray  = new ArrayList<PlayerCommentItem>();
	PlayerCommentsInfoAdapter PlayerCommentsAdapter;
	/**
	 * Backing list for the per-player news screen. It is cleared whenever another player is
	 * selected, so UpdateArray's empty-list guard accepts the new player's items.
	 */
	private ArrayList<NewsItem> PlayerProfileNewsArray  = new ArrayList<NewsItem>();
	PlayerProfileNewsInfoAdapter PlayerProfileNewsAdapter;

	/**
	 * Item shown in the news detail pane. It is first set from the tapped row and then replaced by
	 * the fetched full item in UpdateArray; the e-mail and Facebook share actions read it.
	 */
	private NewsItem SelectedNewsItem = null;
	private PlayerItem SelectedPlayerItem = null;
	/**
	 * Fetched profile of the current player. The five link screens take their URL from it, and
	 * setSelectedPlayerProfileItem fills the profile pane from it.
	 */
	private PlayerProfileItem SelectedPlayerProfileItem = null;

	private boolean isSearchBarVisible = false;
	private EditText mSearchQuery;
	
	/**
	 * What the player list shows at the moment. Row clicks in PLAYERS index into this list, so it
	 * must stay in step with the adapter bound by setAdapterNew; UpdateArray fills it with all
	 * players and SearchFieldWatcher narrows it.
	 */
	private ArrayList<PlayerItem> FilteredPlayersArray  = new ArrayList<PlayerItem>();	
    
	PlayerLineInfoThread playerlineinfothread;
	private WebView playerlineWebview;
	private RelativeLayout webviewLayout;
	/**
	 * Progress dialog shown whenever a load starts; viewUpdateHandler dismisses it when data or a
	 * page arrives.
	 */
	private ProgressDialog waitingfordata;
	private int currentPosition;
	private ImageView RefreshButton;
	private TextView SportItemButton;
	private Animation animShow, animHide;

	TransparentPanel popup;
	Button showButton;
	Button hideButton;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	
	@Override
	public boolean onSearchRequested() {
		// On the players screen the search key toggles the player search bar, and the key is still
		// reported as not consumed. Only when CurrentAction is 0, meaning no screen has been
		// opened yet, is the system search invoked.
		boolean isConsumed = false;
		if (CurrentAction==PLAYERS) {
			if(isSearchBarVisible) {
				findViewById(R.id.ListViewLayout).findViewById(R.id.player_search_layout).setVisibility(View.GONE);
				isSearchBarVisible = false;
			} else {
	            findViewById(R.id.ListViewLayout).findViewById(R.id.player_search_layout).setVisibility(View.VISIBLE);
	            isSearchBarVisible = true;
	        }
		} else if (CurrentAction==0) {
			isConsumed = super.onSearchRequested();
		}
		return isConsumed;
	}
	
	/**
	 * Builds a fresh adapter over the given list and binds it straight to the ListView.
	 * PlayerAdapter then points at this adapter, so a later UpdateList on PLAYERS rebinds the
	 * filtered view rather than the full one.
	 */
	private void setAdapterNew(ArrayList<PlayerItem> playersArray) {
		PlayerAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item, playersArray);
	    getListView().setAdapter(PlayerAdapter);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window features are requested before setContentView because Android only accepts
		// feature requests before content is added.
		super.onCreate(savedInstanceState);
		isExitCalled = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		// Utils keeps this context for callers such as the tab toasts, which show through
		// Utils.getApplicationContext.
		Utils.setApplicationContext(this);

		// Each adapter wraps one of the member lists, so data added to those lists later reaches
		// the adapter without building it again.
		NewsAdapter = new NewsInfoAdapter(this, R.layout.news_list_item, NewsArray);
		PlayerAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item, PlayersArray);
		PlayerCommentsAdapter = new PlayerCommentsInfoAdapter(this, R.layout.player_comment_item, PlayerCommentsArray);
		PlayerProfileNewsAdapter = new PlayerProfileNewsInfoAdapter(this, R.layout.player_profile_news_item, PlayerProfileNewsArray);

		getListView().setTextFilterEnabled(true);

		// Sets up the share panel once here, so the panel and its animations exist before any news
		// item can be sent.
		initPopup();
		
		mSearchQuery = (EditText)findViewById(R.id.input_search_query);
		mSearchQuery.addTextChangedListener(new SearchFieldWatcher());
		
		webviewLayout = (RelativeLayout)findViewById(R.id.WebViewLayout);
		playerlineWebview = (WebView)findViewById(R.id.playerline_webview);
		WebSettings webSettings = playerlineWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		playerlineWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		
		// Every link tapped inside the page is routed through loadURL, and returning true tells
		// the WebView not to load it itself. onPageFinished posts the same refresh message as a
		// data load, so the progress dialog goes away, and then reveals the web pane that
		// GenerateNewList hid.
		playerlineWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadURL(url, null);
				return true;
			}
    	       
			@Override
			public void onPageFinished(WebView view, String url) {
				Message m = new Message();
	            m.what = MSGNEWFEEDITEMINFO;
	            viewUpdateHandler.sendMessage(m);
				super.onPageFinished(view, url);
				webviewLayout.setVisibility(View.VISIBLE);
			}
		});

		Button NewsButton = (Button)findViewById(R.id.NewsButton);
		NewsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes NewsArray as the saved data when it already holds items, so
				// GenerateNewList skips the fetch and UpdateArray reuses the list; an empty list
				// passes null and forces a load.
				GenerateNewList(NEWS, 0, "", "", false, (NewsArray.size()>0)?NewsArray:null);
			}
		});

		Button LinesButton = (Button)findViewById(R.id.LinesButton);
		LinesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The lines page is always loaded again, because null is passed as the saved data.
				GenerateNewList(LINES, 0, "", "", false, null);
			}
		});

		Button PlayersButton = (Button)findViewById(R.id.PlayersButton);
		PlayersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GenerateNewList(PLAYERS, 0, "", "", false, (PlayersArray.size()>0)?PlayersArray:null);
			}
		});

		Button FavoritesButton = (Button)findViewById(R.id.FavoritesButton);
		FavoritesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(Utils.getApplicationContext(), "Not implemented", Toast.LENGTH_LONG).show();
			}
		});

		Button AccountsButton = (Button)findViewById(R.id.AccountButton);
		AccountsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(Utils.getApplicationContext(), "Not implemented", Toast.LENGTH_LONG).show();
			}
		});

		RefreshButton = (ImageView)findViewById(R.id.refresh_button);
		// Refresh clears the list first, so GenerateNewList gets no cached data and starts a
		// fetch, and UpdateArray's empty-list guard accepts the new result. The button is only
		// made visible on NEWS and PLAYERS, the two cases handled here.
		RefreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CurrentAction == NEWS) {
					NewsArray.clear();
					GenerateNewList(NEWS, 0, "", "", false, null);
				} else if (CurrentAction == PLAYERS) {
					PlayersArray.clear();
					GenerateNewList(PLAYERS, 0, "", "", false, null);
				}
			}
		});

		SportItemButton = (TextView)findViewById(R.id.sport_item_selector);
		// The same view acts as a news type selector on NEWS and a sport selector on PLAYERS;
		// GenerateNewList changes its text to match.
		SportItemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CurrentAction == NEWS) {
					handleMenuNewsType();
				} else if (CurrentAction == PLAYERS) {
					handleMenuSportItem();
				}
			}
		});

		// This local list shadows the static field. It refills the static list when that is
		// empty, and its last entry is replayed with NoNewHist so it is not added twice.
		if(savedInstanceState!=null) {
			try {
				ArrayList<History> HistoryList = (ArrayList<History>)savedInstanceState.getSerializable("historylist");
				// Only a non-empty saved list is used. The static list is refilled only when it is
				// empty, because when the process survives a recreation it already holds the same
				// entries.
				if (!(HistoryList==null) && !(HistoryList.isEmpty())) {
					if (PlayerLine.HistoryList.isEmpty()) {
						PlayerLine.HistoryList.addAll(HistoryList);
					}
					// The top entry is replayed with NoNewHist set, so it is not pushed again. The
					// NEWS case clears and re-adds its entry whatever NoNewHist is, so the stack
					// length still stays 1 there.
					int HistoryIndex = HistoryList.size();
					History CurrentHistory = (History)HistoryList.get(HistoryIndex-1);
					CurrentAction  = CurrentHistory.ReadAction();
					String CurrID  = CurrentHistory.ReadID();
					PoddIDLabel    = CurrentHistory.ReadLabel();
					Object CurrObject = CurrentHistory.ReadStreamdata();
					GenerateNewList(CurrentAction, 0, CurrID, PoddIDLabel, true, CurrObject);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Problem setting", e);    
			}
		}
		
		// On a first start, with nothing restored, the news screen becomes the root of the stack.
		if (HistoryList.isEmpty()) {
			GenerateNewList(NEWS, 0, "", "", false, (NewsArray.size()>0)?NewsArray:null);
		}

		// Binds the adapter for CurrentAction right away, so cached data, such as the lists kept
		// after a rotation, appears before any refresh message arrives.
		UpdateList();
			    
		registerForContextMenu(getListView());
	}

	/**
	 * The static back stack is written into the bundle so that onCreate can rebuild it after the
	 * process has been killed and the activity restored.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("historylist", (Serializable)HistoryList);
        Log.d(TAG, "onSaveInstanceState");
        
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onDestroy() 
    {
    	// Clearing only on an explicit exit lets a recreated activity continue from the same
    	// screen; after Exit the next start begins with an empty stack and onCreate opens News.
    	if (isExitCalled == true) 
    	{
    		HistoryList.clear();
    	}
    	super.onDestroy();
    }
    
    /**
     * Central navigation step. position is the row tapped on the screen being left and is saved
     * into that screen's history entry; ID and Label go into the new entry; NoNewHist is true when
     * replaying an existing entry, so nothing is pushed; SavedAdapter is previously loaded data,
     * and null means fetch now.
     */
    protected void GenerateNewList(int Action, int position, String ID, String Label, boolean NoNewHist, Object SavedAdapter) 
    {
		// Each call starts from the plain list layout, with the web, detail and search panes
		// hidden and the web view blanked; detail cases below then swap in their own pane.
		RefreshButton.setVisibility(View.GONE);
		SportItemButton.setVisibility(View.GONE);
		webviewLayout.setVisibility(View.GONE);
		findViewById(R.id.NewsItemLayout).setVisibility(View.GONE);
		findViewById(R.id.PlayerProfileItemLayout).setVisibility(View.GONE);
		findViewById(R.id.ListViewLayout).setVisibility(View.VISIBLE);	    	
	    findViewById(R.id.ListViewLayout).findViewById(R.id.player_search_layout).setVisibility(View.GONE);	    	
		playerlineWebview.clearView();
    	String urlString = "";
		CurrentAction = Action;
		getListView().setFastScrollEnabled(false);
		// Tab index: 0 News, 1 Lines, 2 Players, 3 Favorites, 4 Account. It starts at 0 and every
		// case sets it to 0, 1 or 2, so the highlighting block below runs on every call.
		int HighlightedButton = 0;
		TextView tv = (TextView)findViewById(R.id.PageLabel);
		String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
		String headerLabel = "";
		String loadingMessage = "";
		switch (Action)
		{
		case NEWS:
			RefreshButton.setVisibility(View.VISIBLE);
			SportItemButton.setVisibility(View.VISIBLE);
			SportItemButton.setText("News Type");
			// The header includes the news type chosen in SportItemActivity, so a new selection
			// made there shows up the next time this screen is built.
			headerLabel = String.format(getResources().getString(R.string.news_header), SportItemActivity.getCurrentNewsType());
			loadingMessage = getResources().getString(R.string.laoding_news_msg);
			tv.setText(headerLabel);
			HighlightedButton = 0;
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			// Unlike the other roots, NEWS ignores NoNewHist and always resets the stack to a
			// single entry, carrying the cached data if any.
			HistoryList.clear();
			HistoryList.add(new History(NEWS, "", headerLabel, SavedAdapter, 0));
			break;
		case LINES:
			headerLabel = getResources().getString(R.string.lines_header);
			loadingMessage = getResources().getString(R.string.laoding_lines_msg);
			tv.setText(headerLabel);
			HighlightedButton = 1;
			if (SavedAdapter == null) {
				String baseURL = "https://news.example/feeds/iphoneapp/lines/%s";
				loadURL(baseURL, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			// A replay keeps the existing entry, which already holds the data and list position,
			// instead of replacing it.
			if (!NoNewHist)
			{
				HistoryList.clear();
				HistoryList.add(new History(LINES, "", headerLabel, SavedAdapter, 0));
			}
			break;
		case PLAYERS:
			RefreshButton.setVisibility(View.VISIBLE);
			SportItemButton.setVisibility(View.VISIBLE);
			SportItemButton.setText("Sport Item");
			headerLabel = String.format(getResources().getString(R.string.players_header), SportItemActivity.getCurrentSportItem());
			loadingMessage = getResources().getString(R.string.laoding_players_msg);
			tv.setText(headerLabel);
			HighlightedButton = 2;
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
			{
				HistoryList.clear();
				HistoryList.add(new History(PLAYERS, "", headerLabel, SavedAdapter, 0));
			}
			break;
		case NEWS_ITEM:
			headerLabel = getResources().getString(R.string.news_item_header);
			loadingMessage = getResources().getString(R.string.laoding_news_item_msg);
			// The tab stays where the user came from: a news item opened while the Players tab was
			// lit, such as one from a player's news list, keeps tab 2 and gets the player-news
			// header.
			if (PreviousHighlitedButton == 2) {
				HighlightedButton = 2;
				headerLabel = getResources().getString(R.string.player_news_header);
			} else {
				HighlightedButton = 0;
			}
			tv.setText(headerLabel);
			((ImageView) findViewById(R.id.NewsItemLayout).findViewById(R.id.player_image)).setImageResource(R.drawable.no_photo);
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
		    // Detail screens swap the list pane for their own layout, which was hidden at the top
		    // of this method.
		    findViewById(R.id.ListViewLayout).setVisibility(View.GONE);	    	
		    findViewById(R.id.NewsItemLayout).setVisibility(View.VISIBLE);	    	
			if (!NoNewHist)
				HistoryList.add(new History(NEWS_ITEM, ID, Label, SavedAdapter, 0));
			break;
		case PLAYER_COMMENTS:
			headerLabel = getResources().getString(R.string.player_comments_header);
			loadingMessage = getResources().getString(R.string.laoding_player_comments_msg);
			tv.setText(headerLabel);
			// Drill-down screens stay on the News tab only when News was lit; any other previous
			// tab, Lines included, lights Players.
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}				
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_COMMENTS, ID, Label, SavedAdapter, 0));
			break;
		case PLAYER_PROFILE:
			loadingMessage = getResources().getString(R.string.laoding_profile_item_msg);
			// The profile header is the player name passed in as Label, not a resource string.
			tv.setText(Label);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			((ImageView) findViewById(R.id.PlayerProfileItemLayout).findViewById(R.id.player_image)).setImageResource(R.drawable.no_photo);
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}				
		    findViewById(R.id.ListViewLayout).setVisibility(View.GONE);	    	
		    findViewById(R.id.PlayerProfileItemLayout).setVisibility(View.VISIBLE);	    	
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_PROFILE, ID, Label, SavedAdapter, 0));
			break;
		case PLAYER_PROFILE_NEWS:
			headerLabel = getResources().getString(R.string.profile_news_header);
			loadingMessage = getResources().getString(R.string.laoding_profile_news_msg);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
				headerLabel = getResources().getString(R.string.player_news_header);
			}
			tv.setText(headerLabel);
			if (SavedAdapter == null) {
				playerlineinfothread.start();
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_PROFILE_NEWS, ID, Label, SavedAdapter, 0));
			break;
		case PLAYER_WIKIPEDIA_ITEM:
			headerLabel = getResources().getString(R.string.player_wikipedia_header);
			loadingMessage = getResources().getString(R.string.laoding_player_bio_msg);
			tv.setText(headerLabel);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				// This case is only reached from a button that setSelectedPlayerProfileItem wires
				// up once a profile has loaded, so SelectedPlayerProfileItem is set here. The
				// entry stores the header as its label and an empty id.
				urlString = SelectedPlayerProfileItem.WikipediaLink;
				loadURL(urlString, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_WIKIPEDIA_ITEM, "", headerLabel, SavedAdapter, 0));
			break;
		case PLAYER_YOUTUBE_ITEM:
			headerLabel = getResources().getString(R.string.player_video_header);
			loadingMessage = getResources().getString(R.string.laoding_player_video_msg);
			tv.setText(headerLabel);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				urlString = SelectedPlayerProfileItem.YoutubeLink;
				loadURL(urlString, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_YOUTUBE_ITEM, "", headerLabel, SavedAdapter, 0));
			break;
		case PLAYER_GOOGLE_ITEM:
			headerLabel = getResources().getString(R.string.player_articles_header);
			loadingMessage = getResources().getString(R.string.laoding_player_articles_msg);
			tv.setText(headerLabel);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				urlString = SelectedPlayerProfileItem.GoogleLink;
				loadURL(urlString, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_GOOGLE_ITEM, "", headerLabel, SavedAdapter, 0));
			break;
		case PLAYER_TWITTER_ITEM:
			headerLabel = getResources().getString(R.string.player_tweets_header);
			loadingMessage = getResources().getString(R.string.laoding_player_tweets_msg);
			tv.setText(headerLabel);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				urlString = SelectedPlayerProfileItem.TwitterLink;
				loadURL(urlString, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_TWITTER_ITEM, "", headerLabel, SavedAdapter, 0));
			break;
		case PLAYER_BLOG_ITEM:
			headerLabel = getResources().getString(R.string.player_blogs_header);
			loadingMessage = getResources().getString(R.string.laoding_player_blogs_msg);
			tv.setText(headerLabel);
			if (PreviousHighlitedButton == 0) {
				HighlightedButton = 0;
			} else {
				HighlightedButton = 2;
			}
			if (SavedAdapter == null) {
				urlString = SelectedPlayerProfileItem.BlogLink;
				loadURL(urlString, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
				HistoryList.add(new History(PLAYER_BLOG_ITEM, "", headerLabel, SavedAdapter, 0));
			break;
		case ABOUT_US:
			// The about page shares the lines header and loading text and lights the Lines tab,
			// but it loads its own page and becomes a new stack root.
			headerLabel = getResources().getString(R.string.lines_header);
			loadingMessage = getResources().getString(R.string.laoding_lines_msg);
			tv.setText(headerLabel);
			HighlightedButton = 1;
			if (SavedAdapter == null) {
				String baseURL = "https://news.example/feeds/iphoneapp/about";
				loadURL(baseURL, null);
				waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
			}
			if (!NoNewHist)
			{
				HistoryList.clear();
				HistoryList.add(new History(ABOUT_US, "", headerLabel, SavedAdapter, 0));
			}
			break;
		}
		if (HighlightedButton >= 0) {
			PreviousHighlitedButton = HighlightedButton;
			Button NewsButton = (Button)findViewById(R.id.NewsButton);
			Button LinesButton = (Button)findViewById(R.id.LinesButton);
			Button PlayersButton = (Button)findViewById(R.id.PlayersButton);
			Button FavoritesButton = (Button)findViewById(R.id.FavoritesButton);
			Button AccountButton = (Button)findViewById(R.id.AccountButton);

			NewsButton.setBackgroundResource(R.drawable.news_icon);
			
			switch (HighlightedButton) {
			case 0:
				NewsButton.setBackgroundResource(R.drawable.news_pressed_blue);
				LinesButton.setBackgroundResource(R.drawable.lines_icon);
				PlayersButton.setBackgroundResource(R.drawable.players_icon);
				FavoritesButton.setBackgroundResource(R.drawable.favorites_icon);
				AccountButton.setBackgroundResource(R.drawable.account_icon);
			    break;
			case 1:
				NewsButton.setBackgroundResource(R.drawable.news_icon);
				LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
				PlayersButton.setBackgroundResource(R.drawable.players_icon);
				FavoritesButton.setBackgroundResource(R.drawable.favorites_icon);
				AccountButton.setBackgroundResource(R.drawable.account_icon);
			    break;
			case 2:
				NewsButton.setBackgroundResource(R.drawable.news_icon);
				LinesButton.setBackgroundResource(R.drawable.lines_icon);
				PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue);
				FavoritesButton.setBackgroundResource(R.drawable.favorites_icon);
				AccountButton.setBackgroundResource(R.drawable.account_icon);
				break;
			case 3:
				NewsButton.setBackgroundResource(R.drawable.news_icon);
				LinesButton.setBackgroundResource(R.drawable.lines_icon);
				PlayersButton.setBackgroundResource(R.drawable.players_icon);
				FavoritesButton.setBackgroundResource(R.drawable.favorites_pressed_blue);
				AccountButton.setBackgroundResource(R.drawable.account_icon);
			    break;
			case 4:
				NewsButton.setBackgroundResource(R.drawable.news_icon);
				LinesButton.setBackgroundResource(R.drawable.lines_icon);
				PlayersButton.setBackgroundResource(R.drawable.players_icon);
				FavoritesButton.setBackgroundResource(R.drawable.favorites_icon);
				AccountButton.setBackgroundResource(R.drawable.account_pressed_blue);
			    break;
			}
		} 
		
		// Cached data goes through UpdateArray as well, which stores it in the list for the new
		// action, writes it back into the top entry and posts the refresh message.
		if (!(SavedAdapter == null))
		{
			UpdateArray(SavedAdapter);
		}

		// The entry below the new top is the screen just left, so the tapped row is saved there.
		// Example: in NEWS [NEWS], tapping row 7 pushes NEWS_ITEM to give [NEWS, NEWS_ITEM] and
		// stores 7 in index 0; Back later replays NEWS, and UpdateList selects row 7. Replays and
		// position 0 store nothing.
		if (!(position == 0))
		{
			if (!(HistoryList.isEmpty()) && (HistoryList.size()>1))
			{
				if (NoNewHist == false)
				{
					int HistoryIndex = HistoryList.size()-2;
					History CurrHistory = (History)HistoryList.get(HistoryIndex);
					CurrHistory.WriteListPos(position);
				}
			}
		}	    	
    }

	 /**
	  * Binds the adapter for CurrentAction. Detail screens unbind the list and fill their pane
	  * from the selected item instead; actions with no case, such as the link screens, leave the
	  * current adapter bound.
	  */
	 private void UpdateList() 
	 {
		 boolean ReindexSectionIndexer = false;
		 int listItemCount = 0;
		 switch (CurrentAction)
		 {
		 case NEWS:
			 setListAdapter(NewsAdapter);
			 listItemCount = NewsAdapter.getCount();
			 ReindexSectionIndexer = true;
			 break;
		 case LINES:
			 setListAdapter(null);
			 listItemCount = 0;
			 ReindexSectionIndexer = true;
			 break;
		 case PLAYERS:
			 setListAdapter(PlayerAdapter);    
			 listItemCount = PlayerAdapter.getCount();
			 ReindexSectionIndexer = true;
			 break;
		 case NEWS_ITEM:
			 setListAdapter(null);
			 listItemCount = 0;
			 ReindexSectionIndexer = false;
			 setSelectedNewsItem();
			 break;
		 case PLAYER_COMMENTS:
			 setListAdapter(PlayerCommentsAdapter);    
			 listItemCount = PlayerCommentsAdapter.getCount();
			 ReindexSectionIndexer = true;
			 break;
		 case PLAYER_PROFILE:
			 setListAdapter(null);    
			 listItemCount = 0;
			 ReindexSectionIndexer = false;
			 setSelectedPlayerProfileItem();
			 break;
		 case PLAYER_PROFILE_NEWS:
			 setListAdapter(PlayerProfileNewsAdapter);    
			 listItemCount = PlayerProfileNewsAdapter.getCount();
			 ReindexSectionIndexer = true;
			 break;
		 default:
			 break;
		 }
		 
		 // Switching fast scroll off and on and then changing the list width forces the list to
		 // lay out its fast-scroll state again for the new contents.
		 if (ReindexSectionIndexer)
		 {
			 getListView().setFastScrollEnabled(false);
			 getListView().setFastScrollEnabled(true);
			 jiggleListView();
		 }

		 if (!(HistoryList.isEmpty()))
		 {
			 int HistoryIndex = HistoryList.size()-1;
			 History CurrHistory = HistoryList.get(HistoryIndex);
			 int ListPos = CurrHistory.ReadListPos();
		     // A stored position is restored only when it is a valid row other than the first.
		     // Example: with 20 rows, 7 is selected and 25 is ignored; detail screens report 0
		     // rows, so nothing is selected there.
		     if (ListPos>0 && ListPos<=listItemCount-1) {
		    	 getListView().setSelection(ListPos);
		     }
		 }
	 }
	 
    /**
     * Replaces data rather than appending, as for a normal load or a replay.
     */
    public void UpdateArray(Object FeedObject) {
    	UpdateArray(FeedObject, false);
    }

    /**
     * Stores a loaded result according to CurrentAction, so callers must pass a list whose element
     * type matches that action. The casts are unchecked, so a list of another type only fails when
     * its items are read.
     */
    @SuppressWarnings("unchecked")
	public void UpdateArray(Object FeedObject, boolean isMoreItems) 
    {
    	// A null result still clears nothing else: it is written into the top history entry and
    	// the refresh message is still sent.
    	if (FeedObject == null)
    	{
    		FeedItems.clear();
    	} 
    	else 
    	{
    		FeedItems.clear();
    		
    		if (CurrentAction == NEWS) 
    		{
    			// isMoreItems appends a further page to the news already shown. Otherwise the list
    			// is only filled when empty; this also matters when the cached NewsArray itself is
    			// passed in, since clearing it first would empty the source of the copy.
    			if (isMoreItems) {
    				NewsArray.addAll((List<NewsItem>)FeedObject);
    			} else {
			    	if (NewsArray.size()==0)
			    	{
			    		NewsArray.clear();
			    		NewsArray.addAll((List<NewsItem>)FeedObject);
			    	}
    			}
    		} 
    		else if (CurrentAction == LINES) 
    		{
    		} 
    		else if (CurrentAction == PLAYERS) 
    		{
    			// A non-empty player list is kept as is. Refresh clears it before loading, which
    			// is what lets a new result through; the filtered list is reset to all players so
    			// row clicks match the full list.
    			if (PlayersArray.size()==0)
    			{
    				PlayersArray.clear();
    				PlayersArray.addAll((List<PlayerItem>)FeedObject);
    				FilteredPlayersArray.clear();
    				FilteredPlayersArray.addAll(PlayersArray);
    			}
    		} 
    		else if (CurrentAction == PLAYER_COMMENTS)
    		{
    			if (PlayerCommentsArray.size()==0)
    			{
    				PlayerCommentsArray.clear();
    				PlayerCommentsArray.addAll((List<PlayerCommentItem>)FeedObject);
    			}
    		}
    		else if (CurrentAction == PLAYER_PROFILE_NEWS)
    		{
    			if (PlayerProfileNewsArray.size()==0)
    			{
    				PlayerProfileNewsArray.clear();
    				PlayerProfileNewsArray.addAll((List<NewsItem>)FeedObject);
    			}
    		}
    		else if (CurrentAction == NEWS_ITEM)
    		{
    			// Detail loads yield a list whose first element is the item, so at least one
    			// element is expected. UpdateList then fills the pane from it.
    			SelectedNewsItem = null;
    			SelectedNewsItem =  ((List<NewsItem>)FeedObject).get(0);
    		}
    		else if (CurrentAction == PLAYER_PROFILE)
    		{
    			SelectedPlayerProfileItem = null;
    			SelectedPlayerProfileItem =  ((List<PlayerProfileItem>)FeedObject).get(0);
    		}
    	}
    	
		// We are done loading.
		int HistSize = HistoryList.size();
		// Saving the data in the current entry is what lets Back and restore replay this screen
		// without fetching again.
		if (HistSize > 0) 
		{
			HistoryList.get(HistSize-1).SetStreamdata(FeedObject);
		}
		
        // UpdateArray may run on a loader thread, so the UI work is handed to viewUpdateHandler
        // instead of being done here.
        Message m = new Message();
        m.what = MSGNEWFEEDITEMINFO;
        viewUpdateHandler.sendMessage(m);
     }
    
    /**
     * Created in a field initializer without a Looper, so it is bound to the thread that builds
     * the activity, the main thread, and handleMessage can touch views.
     */
    Handler viewUpdateHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case MSGNEWFEEDITEMINFO:
                if (waitingfordata != null) {
                	waitingfordata.dismiss();
                }
                UpdateList();
                break;
            }
        }
    };
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
	    // position indexes the list behind the current screen; comment rows and the other screens
	    // have no case and do nothing.
	    currentPosition = position;
	    String ItemId;
	    switch (CurrentAction)
	    {
	    case NEWS:
    		// Load More Items...
    		if (NewsArray.get(currentPosition).isMoreItem) {
				String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
				String loadingMessage = getResources().getString(R.string.laoding_news_msg);
    			playerlineinfothread.start();
	    		waitingfordata = ProgressDialog.show(PlayerLine.this, loadingHeader, loadingMessage);
    		}
    		else
    		{
		    	ItemId = NewsArray.get(currentPosition).ID;
		    	PoddIDLabel = NewsArray.get(currentPosition).Title; 
		    	// GenerateNewList first switches to the detail pane and starts the fetch; the
		    	// tapped row's summary is then shown at once, and the fetched full item replaces
		    	// it when UpdateArray stores it. The read status is updated on the row object,
		    	// which the news list also shows.
		    	GenerateNewList(NEWS_ITEM, currentPosition, ItemId, PoddIDLabel, false, null);
		    	SelectedNewsItem = (NewsItem)NewsArray.get(currentPosition);
		    	SelectedNewsItem.UpdateReadStatus();
		    	setSelectedNewsItem();
    		}
	    	break;
	    case PLAYERS:
	    	// FilteredPlayersArray is used because it holds exactly the rows shown, whether or not
	    	// a search is active.
	    	ItemId = FilteredPlayersArray.get(currentPosition).ItemID;
	    	PoddIDLabel = FilteredPlayersArray.get(currentPosition).Name;
	    	GenerateNewList(PLAYER_PROFILE, currentPosition, ItemId, PoddIDLabel, false, null);
	    	// The list entry only gives name and position, so setSelectedPlayerItem shows
	    	// placeholders until the full profile is fetched.
	    	SelectedPlayerItem = (PlayerItem)FilteredPlayersArray.get(currentPosition);
	    	setSelectedPlayerItem();
	    	break;
		case PLAYER_PROFILE_NEWS:
	    	// Rows of a player's news open the same news detail screen as the main news list.
	    	ItemId = PlayerProfileNewsArray.get(currentPosition).ID;
	    	PoddIDLabel = PlayerProfileNewsArray.get(currentPosition).Title; 
	    	GenerateNewList(NEWS_ITEM, currentPosition, ItemId, PoddIDLabel, false, null);
	    	SelectedNewsItem = (NewsItem)PlayerProfileNewsArray.get(currentPosition);
	    	SelectedNewsItem.UpdateReadStatus();
	    	setSelectedNewsItem();
	    	break;
	    }   
    }
   
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        menu.add(0, NEWS_TYPE_ACTIVITY_ID, 0, "News Type");
        menu.add(0, SPORT_ITEM_ACTIVITY_ID, 0, "Sport Item");
        menu.add(0, ABOUT_ACTIVITY_ID, 0, "About");
        menu.add(0, EXIT_ACTIVITY_ID, 0, "Exit");
        return true;
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		return true;
    }
	
	/**
	 * Unknown ids return false, so the menu event is left to the framework.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		 boolean handled = false;
		 switch (item.getItemId()) 
		 {
		 case SPORT_ITEM_ACTIVITY_ID:
			 handleMenuSportItem();
			 handled = true;
			 break;
		 case NEWS_TYPE_ACTIVITY_ID:
			 handleMenuNewsType();
			 handled = true;
			 break;
		 case ABOUT_ACTIVITY_ID:
			 handleMenuAbout();    
			 handled = true;
			 break;
		 case EXIT_ACTIVITY_ID:
			 handleMenuExit();    
			 handled = true;
			 break;
		 }
		 return handled;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back pops the current screen and replays the one below with its stored data, list
		// position and NoNewHist set. Example: [PLAYERS, PLAYER_PROFILE, PLAYER_COMMENTS] becomes
		// [PLAYERS, PLAYER_PROFILE] and the profile is shown again from its stored data.
		if((keyCode == KeyEvent.KEYCODE_BACK)  && (HistoryList.size()>0))
		{
			int HistoryIndex = HistoryList.size();
			HistoryIndex = HistoryIndex-1;
			HistoryList.remove(HistoryIndex);
			// Leaving a root screen shows News and then empties the stack, so the next Back finds
			// no history, falls through to super.onKeyDown and leaves the activity. The clear
			// before the call empties the list for the NEWS case, and the clear after drops the
			// entry that case adds.
			if (HistoryIndex==0) {
				HistoryList.clear();
				GenerateNewList(NEWS, 0, "", "", false, (NewsArray.size()>0)?NewsArray:null);
				HistoryList.clear();
			} else {
				History PrevHistory = (History)HistoryList.get(HistoryIndex-1);
				
				int PrevAction  = PrevHistory.ReadAction();
				String PrevID  = PrevHistory.ReadID();
				String PrevLabel    = PrevHistory.ReadLabel();
				Object PrevObject = PrevHistory.ReadStreamdata();
				GenerateNewList(PrevAction, PrevHistory.ReadListPos(), PrevID, PrevLabel, true, PrevObject);
			}
			handled = true;
		}

		// Other keys, and Back with an empty stack, get the default handling.
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}
	
	private void handleMenuAbout() 
	{
		// LinkMovementMethod makes the links in the about text clickable inside the dialog.
		View aboutView = View.inflate(PlayerLine.this, R.layout.about, null);
		TextView tv = (TextView) aboutView.findViewById(R.id.message);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(R.string.about_message);
		new AlertDialog.Builder(PlayerLine.this).setTitle(getResources().getText(R.string.about_title)).setView(aboutView)
		.setPositiveButton(android.R.string.ok, null)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)       {  
			}
		}).show();
	}

	private void handleMenuExit() 
	{
	    // The flag must be set before finish so onDestroy sees it and clears the static history.
	    isExitCalled = true;
		finish();
	}

	private void handleMenuSportItem() 
	{
		// SportItemActivity is opened with an extra choosing which selector to show. It is started
		// without asking for a result, so the choice only shows when GenerateNewList next builds a
		// header from getCurrentSportItem or getCurrentNewsType.
		Intent mySportItemIntent = new Intent();
		mySportItemIntent.setClassName(this, "com.teldavia.android.activity.SportItemActivity");
		mySportItemIntent.putExtra("SELECTED_DIALOG_TYPE", "SPORT_ITEM");
		startActivity(mySportItemIntent);
	}

	private void handleMenuNewsType() 
	{
		Intent myNewsTypeIntent = new Intent();
		myNewsTypeIntent.setClassName(this, "com.teldavia.android.activity.SportItemActivity");
		myNewsTypeIntent.putExtra("SELECTED_DIALOG_TYPE", "NEWS_TYPE");
		startActivity(myNewsTypeIntent);
	}
	
	private void handleMenuSend() 
	{
		popup.setVisibility(View.VISIBLE);
		popup.startAnimation(animShow);
	}
	
	public void loadURL(String baseURL, String postdata) 
    {
    }

	private boolean FLAG_THUMB_PLUS = false;

	/**
	 * Alternates the list width between one pixel narrower than now and full width, so that every
	 * call is a real layout change. Example: at 480 pixels the list becomes 479, and the next call
	 * sets it back to MATCH_PARENT.
	 */
	private void jiggleListView() 
	{
		int newWidth;
		if (FLAG_THUMB_PLUS) 
		{
			newWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		} 
		else 
		{
			newWidth = getListView().getWidth() - 1; 
			// Slightly narrower so that the first jiggle causes a change
		}
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		getListView().setLayoutParams(l);
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
	}

	private void setSelectedNewsItem() 
	{
		// Does nothing until an item is selected; UpdateList calls it on every refresh of a news
		// item screen, so it runs again once the full item arrives.
		if (SelectedNewsItem != null)
		{
			View MainView = findViewById(R.id.NewsItemLayout);
			((TextView)MainView.findViewById(R.id.text_player_name)).setText(SelectedNewsItem.Name);
			((TextView)MainView.findViewById(R.id.text_player_position)).setText(SelectedNewsItem.Position);
			((TextView)MainView.findViewById(R.id.text_player_time)).setText(SelectedNewsItem.Time);
			((TextView)MainView.findViewById(R.id.text_news_source)).setText(Html.fromHtml((SelectedNewsItem.Source==null)?"":SelectedNewsItem.Source));
			((TextView)MainView.findViewById(R.id.text_player_title)).setText(Html.fromHtml(SelectedNewsItem.Title));
			((TextView)MainView.findViewById(R.id.text_player_details)).setText(Html.fromHtml(SelectedNewsItem.Details));

			// Without an image URL the placeholder set by GenerateNewList stays. The URL is stored
			// as the view tag before DisplayImage is called with that view.
			if ((SelectedNewsItem.ImageUrl!=null) && (SelectedNewsItem.ImageUrl.length()>0)) {
				 imageLoader = new ImageLoader(this);
				((ImageView) MainView.findViewById(R.id.player_image)).setTag(SelectedNewsItem.ImageUrl);
				imageLoader.DisplayImage(SelectedNewsItem.ImageUrl, this, (ImageView) MainView.findViewById(R.id.player_image));
			}
			
			ImageView PlayerProfileButton = (ImageView)MainView.findViewById(R.id.player_profile_button);
			if (PlayerProfileButton!=null)
			{
				// Listeners are replaced on each call and read SelectedNewsItem when clicked, so
				// they always act on the item shown at that moment.
				PlayerProfileButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Opens the profile of the player the news item is about, using the item's
						// ItemID and Name as the id and header.
						GenerateNewList(PLAYER_PROFILE, 0, SelectedNewsItem.ItemID, SelectedNewsItem.Name, false, null);
					}
				});
			}

			ImageView SendThisButton = (ImageView)MainView.findViewById(R.id.player_send_this_button);
			if (SendThisButton!=null)
			{
				SendThisButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						initPopup();
						popup.setVisibility(View.VISIBLE);
						popup.startAnimation(animShow);
					}
				});
			}
		}
	}

	private void setSelectedPlayerItem() 
	{
		// Clearing the news and comments lists makes UpdateArray accept the new player's lists
		// instead of keeping the previous player's. Fields not known from the list row get
		// placeholder text until the profile loads.
		if (SelectedPlayerItem != null)
		{
			PlayerProfileNewsArray.clear();
			PlayerCommentsArray.clear();
			View MainView = findViewById(R.id.PlayerProfileItemLayout);
			((TextView)MainView.findViewById(R.id.position_text)).setText(SelectedPlayerItem.Position);
			((TextView)MainView.findViewById(R.id.player_jersey_number)).setText("#");
			((TextView)MainView.findViewById(R.id.height_weight_text)).setText("--/--");
			((TextView)MainView.findViewById(R.id.birth_date_text)).setText("MM/DD/YYYY");
			((TextView)MainView.findViewById(R.id.team_text)).setText("--");
			((TextView)MainView.findViewById(R.id.college_text)).setText("--");
			((TextView)MainView.findViewById(R.id.experience_text)).setText("--");
		}
	}

	private void setSelectedPlayerProfileItem() 
	{
		if (SelectedPlayerProfileItem != null)
		{
			// The per-player news list is cleared again, so the next open of Latest News is filled
			// from a new fetch.
			PlayerProfileNewsArray.clear();
			View MainView = findViewById(R.id.PlayerProfileItemLayout);
			((TextView)MainView.findViewById(R.id.position_text)).setText(SelectedPlayerProfileItem.Position);
			((TextView)MainView.findViewById(R.id.player_jersey_number)).setText(SelectedPlayerProfileItem.JerseyNo);
			((TextView)MainView.findViewById(R.id.height_weight_text)).setText(SelectedPlayerProfileItem.HeightWeight);
			((TextView)MainView.findViewById(R.id.birth_date_text)).setText(SelectedPlayerProfileItem.BirthDate);
			((TextView)MainView.findViewById(R.id.team_text)).setText(SelectedPlayerProfileItem.Team);
			((TextView)MainView.findViewById(R.id.college_text)).setText(Html.fromHtml(SelectedPlayerProfileItem.College));
			((TextView)MainView.findViewById(R.id.experience_text)).setText(SelectedPlayerProfileItem.Experience);
			((TextView)MainView.findViewById(R.id.experience_label)).setText(SelectedPlayerProfileItem.Sport + " Experience");

			if ((SelectedPlayerProfileItem.ImageUrl!=null) && (SelectedPlayerProfileItem.ImageUrl.length()>0)) {
				 imageLoader = new ImageLoader(this);
				((ImageView) MainView.findViewById(R.id.player_image)).setTag(SelectedPlayerProfileItem.ImageUrl);
				imageLoader.DisplayImage(SelectedPlayerProfileItem.ImageUrl, this, (ImageView) MainView.findViewById(R.id.player_image));
			}
			
			View UserActivitiesView = findViewById(R.id.PlayerInfoLayout1);
			TextOnlyButton LatestNewsButton = ((TextOnlyButton)UserActivitiesView.findViewById(R.id.latest_news_label));
			// NewsCount is a string. Latest News refuses to open when it is null or "0", while
			// User Comments always opens.
			LatestNewsButton.setText(String.format("Latest News (%s)", SelectedPlayerProfileItem.NewsCount));
			LatestNewsButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if ((SelectedPlayerProfileItem.NewsCount==null) || ("0".equals(SelectedPlayerProfileItem.NewsCount))) {
						Toast.makeText(PlayerLine.this, "No News Items for this player", Toast.LENGTH_LONG).show();
						return;
					} else {
						// The list is cleared before navigating so UpdateArray's empty-list guard
						// lets the fetched items in.
						PlayerProfileNewsArray.clear();
						GenerateNewList(PLAYER_PROFILE_NEWS, 0, SelectedPlayerProfileItem.ItemID, "", false, null);
					}
				}
			});
			TextOnlyButton PlayerCommentsButton = ((TextOnlyButton)UserActivitiesView.findViewById(R.id.user_comments_label));
			PlayerCommentsButton.setText(String.format("User Comments (%s)", SelectedPlayerProfileItem.CommentsCount));
			PlayerCommentsButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					PlayerCommentsArray.clear();
					GenerateNewList(PLAYER_COMMENTS, 0, SelectedPlayerProfileItem.ItemID, "", false, null);
				}
			});

			View LinksView = findViewById(R.id.PlayerInfoLayout2);
			TextOnlyButton WikipediaButton = (TextOnlyButton)LinksView.findViewById(R.id.wikipedia_label);
			// Each link button opens one link page; GenerateNewList reads the URL from
			// SelectedPlayerProfileItem when the button is pressed.
			WikipediaButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					GenerateNewList(PLAYER_WIKIPEDIA_ITEM, 0, "", "", false, null);
				}
			});
			TextOnlyButton YoutubeButton = (TextOnlyButton)LinksView.findViewById(R.id.youtube_label);
			YoutubeButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					GenerateNewList(PLAYER_YOUTUBE_ITEM, 0, "", "", false, null);
				}
			});
			TextOnlyButton GoogleButton = (TextOnlyButton)LinksView.findViewById(R.id.google_article_label);
			GoogleButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					GenerateNewList(PLAYER_GOOGLE_ITEM, 0, "", "", false, null);
				}
			});
			TextOnlyButton TwitterButton = (TextOnlyButton)LinksView.findViewById(R.id.twitter_label);
			TwitterButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					GenerateNewList(PLAYER_TWITTER_ITEM, 0, "", "", false, null);
				}
			});
			TextOnlyButton BlogButton = (TextOnlyButton)LinksView.findViewById(R.id.blog_label);
			BlogButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					GenerateNewList(PLAYER_BLOG_ITEM, 0, "", "", false, null);
				}
			});
		}
	}
	
	private void initPopup() 
	{
		// The null check makes this run once per activity instance, so calling it again from the
		// send button only returns.
		if (popup == null) 
		{
			popup = (TransparentPanel) findViewById(R.id.popup_window);
			popup.setVisibility(View.GONE);
			animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
			animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
			View cancelButton = popup.findViewById(R.id.cancel_button);
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View view) 
			    {
			    		// Cancel and Twitter play the hide animation; the Facebook and e-mail
			    		// buttons just hide the panel.
			    		popup.startAnimation(animHide);
			    		popup.setVisibility(View.GONE);					
			    }
			});
			
			View facebookButton = popup.findViewById(R.id.facebook_button);
			facebookButton.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View view) 
			    {
			    		publishFeed();
			    		popup.setVisibility(View.GONE);					
			    }
			});
			
			View twitterButton = popup.findViewById(R.id.twitter_button);
			twitterButton.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View view) 
			    {
			    		Toast.makeText(PlayerLine.this, "Not implemented", Toast.LENGTH_LONG).show();
			    		popup.startAnimation(animHide);
			    	    popup.setVisibility(View.GONE);					
			    }
			});
			
			View emailButton = popup.findViewById(R.id.email_button);
			emailButton.setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View view) 
			    {
			    	// Reads SelectedNewsItem when clicked, so it relies on the panel being opened
			    	// from a news item pane where an item is selected.
			    	popup.setVisibility(View.GONE);	
				
					String playerNameLabel = String.format("<b>%s</b>", SelectedNewsItem.Name);
					String position 	   = SelectedNewsItem.Position;
					String time 		   = SelectedNewsItem.Time;
					String source 		   = SelectedNewsItem.Source;
					String title 		   = String.format("<b>%s</b>", SelectedNewsItem.Title);
					String details 		   = SelectedNewsItem.Details;

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// The message is HTML converted by Html.fromHtml into styled text; name and
					// title are wrapped in bold tags.
					emailIntent.setType("text/html");

					//Fill in the subject
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("News on %s via Playerline", SelectedNewsItem.Name));
					
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html>" +
						"<head>" + 
						"<style type=\"text/html\">" + 
						"</style>" +
						"</head>" +
						"<body>" + 
						"Sent via the Playerline Android App:<br></br><br></br>" +
						playerNameLabel + "&" + "nbsp;&nbsp;&" + "nbsp;" +
						position + "<br></br><br></br>" +
						time + "&" + "nbsp;" + source + "<br></br><br></br>" + 
						title + "<br></br><br></br>" + 
						details + 
						"<br></br><br></br>Got the Playerline Android App yet? Download it for free!<br></br>" + 
						"<a href=\"#\"></a>" + 
						"</body>" + 
						"&" + "nbsp;&" + "nbsp" +
						"</head>" +
						"</html>"));
					// The chooser lets the user pick which installed app sends the message.
					startActivity(Intent.createChooser(emailIntent, "Sending mail.."));
			    	}
			});
		}
	}

	private void initFaceBook() 
	{
		// Built lazily on the first share. The saved session is restored and the auth and logout
		// listeners are added only on this first call.
		if (mFacebook == null) 
		{
			mFacebook = new Facebook(APP_ID);
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			
			SessionStore.restore(mFacebook, this);
			SessionEvents.addAuthListener(new SampleAuthListener());
			SessionEvents.addLogoutListener(new SampleLogoutListener());
		}
	}
	
	private void publishFeed() 
	{
		initFaceBook();
	    
		// Sharing with no selected item posts a made-up item, which also becomes SelectedNewsItem
		// afterwards.
		if (SelectedNewsItem == null) {
			SelectedNewsItem = new NewsItem();
			SelectedNewsItem.Details = "I like this. do you? if not please let me know";
			SelectedNewsItem.Title   ="My Own Comments";
		}
		String title = SelectedNewsItem.Title;
		if (title != null) {
			// Texts are trimmed for the feed post. Example: a 150-character title becomes its
			// first 110 characters plus "....", 114 in all; a body over 119 characters becomes
			// 123.
			if (title.length()>110) {
				title = title.substring(0, 110) + "....";
			}
		}
		
		String body = SelectedNewsItem.Details;
		if (body != null) {
			if (body.length()>119) {
				body = body.substring(0, 119) + "....";
			}
		}

		Bundle params = new Bundle();
		params.putString("link", "http://developers.facebook.com/docs/reference/dialogs/");
		params.putString("picture", "https://news.example/images/app-icon.png");
		params.putString("name", title);
		params.putString("caption", "PlayerLine");
		params.putString("description", body);
		params.putString("message", "Add a personal message");

		// Opens the Facebook feed dialog with these fields; SampleDialogListener receives the
		// result.
		mFacebook.dialog(PlayerLine.this, "feed", params, new SampleDialogListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every activity result is handed to the Facebook session. The other screens here are
		// opened with startActivity, which delivers no result to this method.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Reports login success or failure with a short toast.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener 
	{
		public void onAuthSucceed() 
		{
			Toast.makeText(PlayerLine.this, "You have logged in! ", Toast.LENGTH_SHORT).show();
		}
		public void onAuthFail(String error) 
		{
			Toast.makeText(PlayerLine.this, "Login Failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a toast at the start and at the end of a logout.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener 
	{
		public void onLogoutBegin() 
		{
			Toast.makeText(PlayerLine.this, "Logging out...", Toast.LENGTH_SHORT).show();
		}
		
		public void onLogoutFinish() 
		{
			Toast.makeText(PlayerLine.this, "You have logged out! ", Toast.LENGTH_SHORT).show();
		}
	}

	public class WallPostRequestListener extends BaseRequestListener
	{
		/**
		 * Parses the response for a message field; when the JSON cannot be parsed or Facebook
		 * reports an error, the message stays "<empty>" and only a warning is logged.
		 */
		public void onComplete(final String response, final Object state) 
		{
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try 
			{
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} 
			catch (JSONException e) 
			{
				Log.w("Facebook-Example", "JSON Error in response");
			} 
			catch (FacebookError e) 
			{
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			PlayerLine.this.runOnUiThread(new Runnable() {
			    public void run() {
		        }
		    });
		}

		@Override
		public void onFacebookError(FacebookError e, final Object state) 
		{
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, final Object state) 
		{
		}

		@Override
		public void onIOException(IOException e, final Object state) 
		{
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, final Object state) 
		{
		}
	}
	
	public class SampleDialogListener extends BaseDialogListener 
	{
		/**
		 * Asks for the new post only when the dialog returned a post_id; otherwise nothing is
		 * requested.
		 */
		public void onComplete(Bundle values) 
		{
			final String postId = values.getString("post_id");
			if (postId != null) 
			{
				mAsyncRunner.request(postId, new WallPostRequestListener());
			}
		}
	}
	
	private class SearchFieldWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	
		/**
		 * Filters on each text change with a case-insensitive substring match on the player name.
		 * Example: the query "ar" keeps names containing "ar", "Ar" or "AR". An empty query, or an
		 * empty player list, shows the full list again, and a new adapter is built on each change.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			FilteredPlayersArray.clear();
			String searchString = mSearchQuery.getText().toString();
			if (PlayersArray.size()>0 && searchString.length()>0) {
				for (PlayerItem player : PlayersArray) {
					if (player.Name.toLowerCase().contains(searchString.toLowerCase())) {
						FilteredPlayersArray.add(player);
					}
				}
				setAdapterNew(FilteredPlayersArray);
			} else {
				FilteredPlayersArray.addAll(PlayersArray);
				setAdapterNew(PlayersArray);
			}
		}
		
		
	}
	
	/**
	 * Tab highlighted by the last GenerateNewList call; drill-down screens read it to decide
	 * whether to stay on News or Players. It is an instance field, so it starts again at 0 in a
	 * recreated activity.
	 */
	int PreviousHighlitedButton = 0;
	
	/**
	 * Replaced with a new ImageLoader each time a detail pane shows an image.
	 */
	ImageLoader imageLoader = null;
	
}
