/*
 * Shows one news item in detail and lets the user act on it. The item first comes from the
 * launching intent and is drawn at once. A background PlayerLineInfoThread then fetches the item
 * again, and its result reaches UpdateArray, which posts it to viewUpdateHandler so the views are
 * redrawn on the UI thread. The favorite star and the share popup (email or a Facebook feed
 * dialog) work on the shared SelectedNewsItem. waitingfordata is the progress dialog that each
 * background step shows and the handler dismisses.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionEvents.LogoutListener;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.teldavia.android.R;
import com.teldavia.android.bo.NewsItem;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.http.HttpHelper;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.ImageLoader;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.teldavia.android.view.TransparentPanel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemActivity extends TrackedActivity implements IPlayerLineView {
	/**
	 * Item currently on screen. It is replaced when the fetch returns, and the favorite handler
	 * cases change its IsFavorite flag in place.
	 */
	private NewsItem         SelectedNewsItem = null;
	ImageLoader              imageLoader      = null;
	PlayerLineInfoThread     playerlineinfothread;
	/**
	 * Progress dialog for whichever background step is running (item fetch or favorite change). It
	 * is reassigned each time one starts, and the handler dismisses it.
	 */
	private ProgressDialog   waitingfordata;
	/**
	 * what codes for viewUpdateHandler messages. The three values are distinct so one switch can
	 * tell a finished fetch from a finished favorite add or delete.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;
	protected static final int DELETED_FAVORITE = 101;
	protected static final int ADDED_FAVORITE = 102;
	/**
	 * Favorite toggle icon. Its drawable is kept in step with SelectedNewsItem.IsFavorite.
	 */
	ImageView star;

	/**
	 * Share panel, looked up once by initPopup and then shown or hidden with animShow and
	 * animHide.
	 */
	TransparentPanel popup;
	private Animation animShow;
	private Animation animHide;

	/**
	 * Menu ids start after Menu.FIRST so they can be matched in onOptionsItemSelected.
	 */
	private static final int ABOUT_ACTIVITY_ID = Menu.FIRST + 1;
	private static final int EXIT_ACTIVITY_ID = Menu.FIRST + 2;

	/**
	 * Created lazily by initFaceBook. mAsyncRunner wraps this same instance.
	 */
	private Facebook mFacebook;

	private AsyncFacebookRunner mAsyncRunner;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why both calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.news_item);

		// Runs before any click can happen, so the popup starts hidden and the send button finds
		// its listeners already set.
		initPopup();

		star =(ImageView)findViewById(R.id.star);

		Button NewsButton = (Button)findViewById(R.id.NewsButton);
		NewsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsItemActivity.this,NewsListActivity.class);
				startActivity(intent);
			}
		});

		Button LinesButton = (Button)findViewById(R.id.LinesButton);
		LinesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The SELECTED_ACTION value picks what WebViewActivity shows. An empty feed URL
				// goes with it.
				Intent intent = new Intent(NewsItemActivity.this, WebViewActivity.class);
				// 2: betting lines
				intent.putExtra("SELECTED_ACTION", 2);
				intent.putExtra("SELECTED_FEED_URL", "");
				startActivity(intent);				
			}
		});

		Button PlayersButton = (Button)findViewById(R.id.PlayersButton);
		PlayersButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsItemActivity.this,PlayersScreenActivityNew.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.Favoritesicon).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsItemActivity.this,FavoriteActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.myaccount).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsItemActivity.this,MyAccountActivity.class);
				startActivity(intent);	
			}
		});
		

		// Fills the views from the intent and starts the refresh fetch before the tab highlighting
		// below.
		loadNewsItem();

		// Highlight the tab the user came from: 1 news, 2 lines, 3 players.
		int selection = getIntent().getIntExtra("FROM_ACTIVITY", 0);	
		switch (selection) {
		case 1:
			NewsButton.setBackgroundResource(R.drawable.news_pressed_blue);
			break;
		case 2: 
			LinesButton.setBackgroundResource(R.drawable.lines_pressed_blue);
			break;
		case 3: 
			PlayersButton.setBackgroundResource(R.drawable.players_pressed_blue);
			break;
		}
	}

	/**
	 * Requires that any extras bundle carries a SELECTED_NEWS_ITEM parcelable, because its ID is
	 * read straight away. With no extras at all, ID stays "0" and that is what gets fetched.
	 */
	private void loadNewsItem() {
		String ID = "0";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			SelectedNewsItem = (NewsItem) bundle.getParcelable("SELECTED_NEWS_ITEM");
			setSelectedNewsItem();
			ID = SelectedNewsItem.ID;
		}

		TextView tv = (TextView) findViewById(R.id.PageLabel);
		String loadingHeader = getResources().getString(R.string.laoding_dialog_header);
		// The header text is formatted with the sport from getCurrentNewsType, for example the
		// default "NFL" when nothing is stored.
		String headerLabel =  String.format(getResources().getString(R.string.news_item_header), NewsItemActivity.getCurrentNewsType());
		String loadingMessage = getResources().getString(R.string.laoding_news_item_msg);
		tv.setText(headerLabel);

		// 3: news item feed
		playerlineinfothread = new PlayerLineInfoThread(this, 3, ID);
		playerlineinfothread.start();
		// Shown after start(), so the progress dialog stays up until the handler receives
		// MSGNEWFEEDITEMINFO.
		waitingfordata = ProgressDialog.show(this, loadingHeader, loadingMessage);
	}

	/**
	 * Can be called off the UI thread, so it does not touch views. It wraps the feed result in a
	 * MSGNEWFEEDITEMINFO message for viewUpdateHandler and ignores isMoreItems.
	 */
	public void UpdateArray(Object FeedObject,boolean isMoreItems) {
		Message m = new Message();
		m.what = MSGNEWFEEDITEMINFO;
		m.obj = FeedObject;
		viewUpdateHandler.sendMessage(m);
	}
	
	/**
	 * Created during construction of the activity, so it handles messages on the main thread. That
	 * makes it the only place where background results change views.
	 */
	Handler         viewUpdateHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSGNEWFEEDITEMINFO:
				// The payload must be a non-empty List, and only its first element is used. A null
				// payload keeps the item already shown and just redraws it.
				if ( msg.obj != null) {
					SelectedNewsItem=null;
					SelectedNewsItem = (NewsItem)((List<?>) msg.obj).get(0);
				}
				if (waitingfordata != null) {
					waitingfordata.dismiss();
				}
				UpdateList();
				break;
			case ADDED_FAVORITE:
				if (waitingfordata != null) {
					waitingfordata.dismiss();
				}
				Log.e("ADDED FAVORITE", "ADDED");
				// IsFavorite is set from the message type alone. The server reply logged by the
				// worker thread is not examined.
				SelectedNewsItem.IsFavorite = true;
				star.setImageResource(R.drawable.star_on_dtl);
				break;
			case DELETED_FAVORITE:
				if (waitingfordata != null) {
					waitingfordata.dismiss();
				}
				SelectedNewsItem.IsFavorite = false;
				Log.e("REMOVED FAVORITE", "REMOVED");
				star.setImageResource(R.drawable.star_off_dtl);
				break;
			}
		}
	};

	private void UpdateList(){
		setSelectedNewsItem();
	}

	/**
	 * Called once with the intent's item and again after each fetch, so every view and listener is
	 * set anew each time. Nothing happens while SelectedNewsItem is null.
	 */
	private void setSelectedNewsItem() {
		if ( SelectedNewsItem != null) {
			View MainView = (View) findViewById(R.id.NewsItemLayout);

			// Set player name.
			TextView PlayerNameText = (TextView)MainView.findViewById(R.id.text_player_name);
			PlayerNameText.setText(" " +  SelectedNewsItem.Name + " >  ");

			// Set player position.
			TextView PlayerPositionText = (TextView)MainView.findViewById(R.id.text_player_position);
			PlayerPositionText.setText(SelectedNewsItem.Position);

			TextView PlayerTimeText = (TextView)MainView.findViewById(R.id.text_player_time);
			PlayerTimeText.setText(SelectedNewsItem.Time);		

			TextView PlayerNewsSourceText = (TextView)MainView.findViewById(R.id.text_news_source);
			// A null Source is turned into an empty string before HTML parsing. Title and Details
			// are parsed as they are.
			PlayerNewsSourceText.setText(Html.fromHtml(SelectedNewsItem.Source == null ? "":SelectedNewsItem.Source));	

			TextView PlayerTitleText = (TextView)MainView.findViewById(R.id.text_player_title);    
			PlayerTitleText.setText(Html.fromHtml(SelectedNewsItem.Title));  

			TextView PlayerDetailsText = (TextView)MainView.findViewById(R.id.text_player_details);    
			PlayerDetailsText.setText(Html.fromHtml(SelectedNewsItem.Details));      

			//Check if this item is in favorite or not
			if( SelectedNewsItem.IsFavorite){
				Log.e("IS FAVORITE", "IS FAVORITE");
				star.setImageResource(R.drawable.star_on_dtl);
			}else{
				Log.e("NOT IS FAVORITE", "NOT IS FAVORITE");
				star.setImageResource(R.drawable.star_off_dtl);
			}


			// Set player image.
			if (SelectedNewsItem.ImageUrl != null && SelectedNewsItem.ImageUrl.length() > 0){
				imageLoader = new ImageLoader(this);
				((ImageView)MainView.findViewById(R.id.player_image)).setTag(SelectedNewsItem.ImageUrl);
				imageLoader.DisplayImage(SelectedNewsItem.ImageUrl, this, (ImageView)MainView.findViewById(R.id.player_image));
			}

			if ( PlayerNameText != null )
			{
				PlayerNameText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						// Only ItemID and Name are copied into the PlayerItem sent to the profile
						// screen.
						PlayerItem SelectedPlayerItem = new PlayerItem();
						SelectedPlayerItem.ItemID =  SelectedNewsItem.ItemID;
						SelectedPlayerItem.Name   =  SelectedNewsItem.Name;

						Intent intent = new Intent(NewsItemActivity.this,PlayerProfileItemActivity.class);
						// Passes on the same FROM_ACTIVITY value this screen was started with.
						int con = getIntent().getIntExtra("FROM_ACTIVITY", 0);
						intent.putExtra("FROM_ACTIVITY", con);
						intent.putExtra("SELECTED_PLAYER_ITEM", (Parcelable)SelectedPlayerItem);
						startActivity(intent);

					}
				});

				PlayerNameText.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						PlayerNameText.setTextColor(Color.WHITE);
						// Returning false leaves the touch unconsumed, so the click listener above
						// still fires after the color change.
						return false;
					}
				});
			}

			ImageView SendThisButton= (ImageView)MainView.findViewById(R.id.player_send_this_button);

			if ( SendThisButton != null )
			{
				SendThisButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// initPopup does nothing after its first run, so this only shows the
						// existing panel with its animation.
						initPopup();
						popup.setVisibility(View.VISIBLE);
						popup.startAnimation(animShow);			

					}
				});
			}
			
			star.setOnClickListener(new OnClickListener() {				
				public void onClick(View v) {
					// Favorites need both a stored ISLOGIN of "TRUE" and an APPTOKEN other than
					// "nothing". Otherwise a dialog offers to go to the account screen.
					if(!SharedPreference.getData(getApplicationContext(), "ISLOGIN").equals("TRUE") || SharedPreference.getData(getApplicationContext(), "APPTOKEN").equals("nothing") ){

						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									//Yes button clicked
									startActivity(new Intent(NewsItemActivity.this,MyAccountActivity.class));
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(NewsItemActivity.this);
						builder.setMessage("You need to be logged in to use this functionality.").setPositiveButton("Ok", dialogClickListener).show();
											
					}else{
						
						if(SelectedNewsItem.IsFavorite){
							// IsFavorite decides the direction: a favorite is deleted, anything
							// else is added. The progress dialog is shown before the network
							// thread starts.
							waitingfordata = ProgressDialog.show(NewsItemActivity.this, "",  "Removing player from favorites.");
							Thread thread = new Thread() { 
								@Override
								public void run() { 
									//Call for delete favorite
									String resultxml = HttpHelper.postData(SharedPreference.getData(getApplicationContext(), "EMAIL"), SharedPreference.getData(getApplicationContext(), "APPTOKEN"),SelectedNewsItem.ItemID,"DELETE");
									Log.e("",resultxml);

									Message m = new Message();
									m.what = DELETED_FAVORITE;
									// The handler dismisses the dialog and flips the star on the
									// UI thread, because this thread must not touch views.
									viewUpdateHandler.sendMessage(m);
								}
							};
							thread.start();
							
						}else{
							waitingfordata = ProgressDialog.show(NewsItemActivity.this, "",  "Adding player to favorites.");
							Thread thread = new Thread() { 
								@Override
								public void run() { 
									//Call for add favorite
									String resultxml = HttpHelper.postData(SharedPreference.getData(getApplicationContext(), "EMAIL"), SharedPreference.getData(getApplicationContext(), "APPTOKEN"),SelectedNewsItem.ItemID,"ADD");
									Log.e("",resultxml);

									Message m = new Message();
									m.what = ADDED_FAVORITE;
									viewUpdateHandler.sendMessage(m);
								}
							};
							thread.start();
						}
					}

				}
			});

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case ABOUT_ACTIVITY_ID:
			handleMenuAbout();
			return true;

		case EXIT_ACTIVITY_ID:
			handleMenuExit();
			return true;
		}
		return true;
	}

	/**
	 * Builds the about dialog from its own layout. LinkMovementMethod makes links in about_message
	 * clickable.
	 */
	private void handleMenuAbout() {
		View view = View.inflate(this, R.layout.about, null);
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.about_message);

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

	private void handleMenuExit() {
		// Ends the whole app process at once, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());   
	}

	/**
	 * The popup == null guard makes the lookup, the animations and the button listeners a one-time
	 * setup, no matter how often this is called.
	 */
	private void initPopup() {
		if (popup == null) {
			popup = (TransparentPanel) this.findViewById(R.id.popup_window);
			popup.setVisibility(View.GONE);

			animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show); 
			animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);

			popup.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
				}
			});

			popup.findViewById(R.id.facebook_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					publishFeed();
					popup.setVisibility(View.GONE);
				}
			});

			popup.findViewById(R.id.twitter_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Toast.makeText(NewsItemActivity.this, "Not implemented", Toast.LENGTH_LONG).show();
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
				}
			});

			popup.findViewById(R.id.email_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.setVisibility(View.GONE);

					// HTML fragments used to lay out the email body. Name and title are wrapped in
					// bold tags.
					String HTIML_BREAK = "<br></br>";
					String HTIML_SPACE = "&nbsp;&nbsp;&nbsp;";

					String name        = String.format("<b>%s</b>", SelectedNewsItem.Name);
					String position    = SelectedNewsItem.Position;
					String time        = SelectedNewsItem.Time;
					String source      = SelectedNewsItem.Source;
					String title       = String.format("<b>%s</b>", SelectedNewsItem.Title);
					String details     = SelectedNewsItem.Details;

					// Sent as an ACTION_SEND intent of type text/html through a chooser, so the
					// user picks the mail app. The body is converted with Html.fromHtml first.
					Intent emailIntent = new Intent (android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("News on %s via Playerline", SelectedNewsItem.Name));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html><head><style type=\"text/html\"></style></head>" +
							"<body>" +
							"Sent via the Playerline Android App:" + HTIML_BREAK + HTIML_BREAK +
							name     + HTIML_SPACE + position + HTIML_BREAK + HTIML_BREAK +
							time     + "&nbsp;" + source + HTIML_BREAK + HTIML_BREAK +
							title    + HTIML_BREAK + HTIML_BREAK + details + HTIML_BREAK + HTIML_BREAK +
							"<b>Got the Playerline App yet? Download the most comprehensive Fantasy Sports News app available!  (Free and no ads)" +
							"<br/>" + "Get the iPhone app <a href=\"http://itunes.apple.com/us/app/playerline/id324319768?mt=8\">here</a>" +
							" "       + " | " + "Get the Android app <a href=\"https://market.android.com/details?id=com.teldavia.android\">here</a>" + "<br/>" + 
							"Follow Playerline on <a href=\"http://twitter.com/playerline\">Twitter</a>" + "<br/>" + "</b>" + 
							"</body>&nbsp;&nbsp" +
							"</head></html>"));

					startActivity(Intent.createChooser(emailIntent, "Sending mail.."));
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the authorization result to the Facebook object created by initFaceBook, so it can
		// finish logging in.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	public class SampleAuthListener implements AuthListener {

		/**
		 * Registered with SessionEvents by initFaceBook and reports login success or failure with
		 * a toast.
		 */
		public void onAuthSucceed() {
			Toast.makeText(NewsItemActivity.this, "You have logged in! ", Toast.LENGTH_SHORT).show();		
		}

		public void onAuthFail(String error) {
			Toast.makeText(NewsItemActivity.this, "Login Failed", Toast.LENGTH_SHORT).show();
		}
	}

	public class SampleLogoutListener implements LogoutListener {
		public void onLogoutBegin() {
			Toast.makeText(NewsItemActivity.this, "Logging out...", Toast.LENGTH_SHORT).show();
		}

		public void onLogoutFinish() {
			Toast.makeText(NewsItemActivity.this, "You have logged out! ", Toast.LENGTH_SHORT).show();
		}
	}

	public class WallPostRequestListener extends BaseRequestListener {

		/**
		 * Takes "message" from the JSON reply. If parsing fails or the SDK reports an error,
		 * message stays "<empty>" and only a warning is logged.
		 */
		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);
			String message = "<empty>";
			try {
				JSONObject json = Util.parseJson(response);
				message = json.getString("message");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			final String text = "Your Wall Post: " + message;
			NewsItemActivity.this.runOnUiThread(new Runnable() {
				public void run() {
				}
			});	        
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
	}

	public class SampleDialogListener extends BaseDialogListener {		
		/**
		 * A post_id in the dialog result means a post was made. It is then requested through
		 * mAsyncRunner and the reply goes to WallPostRequestListener.
		 */
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				mAsyncRunner.request(postId, new WallPostRequestListener());
			}
		}
	}

	/**
	 * Static so it can be called from static code. It reads NEWS_TYPE from the app's default
	 * preferences and falls back to "NFL".
	 */
	public static String getCurrentNewsType() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Utils.getApplicationContext());
		return mPrefs.getString("NEWS_TYPE", "NFL");
	}

	/**
	 * Runs its body only once per activity, while mFacebook is null. That keeps the two listeners
	 * from being registered again on later shares, and it restores any saved session into the new
	 * Facebook object.
	 */
	private void initFaceBook(){
		if ( mFacebook == null)
		{
			mFacebook = new Facebook(APP_ID);	        
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);

			SessionStore.restore(mFacebook, this);
			SessionEvents.addAuthListener(new SampleAuthListener());
			SessionEvents.addLogoutListener(new SampleLogoutListener());
		}
	}
	private void publishFeed() {
		initFaceBook();

		// Without an item, fixed placeholder text is used so the dialog still has a name and
		// description.
		if ( SelectedNewsItem == null)
		{
			SelectedNewsItem = new NewsItem();
			SelectedNewsItem.Details = "I like this. do you? if not please let me know";
			SelectedNewsItem.Title = "My Own Comments";
		}

		String  name         =  SelectedNewsItem.Title;
		// Long titles are cut so the dialog text stays short. For example, a 150-character title
		// becomes its first 110 characters plus "....", 114 in all.
		if ( name != null && name.length() > 110)
			name = name.substring(0, 110) + "....";

		String description   = SelectedNewsItem.Details;
		// Details longer than 117 characters are cut to at most their first 119 characters,
		// followed by "....".
		if ( description != null && description.length() > 117)
			description = description.substring(0, Math.min(119, description.length())) + "....";

		Bundle params        = new Bundle();
		params.putString("link", "http://developers.facebook.com/docs/reference/dialogs/");
		params.putString("picture", "https://assets.example/images/app-icon.png");
		params.putString("name", name);
		params.putString("caption", "PlayerLine");
		params.putString("description",description);
		params.putString("message", "Add a personal message");
		// Opens the SDK's "feed" dialog with these parameters. When it is done,
		// SampleDialogListener receives the result.
		mFacebook.dialog(this, "feed", params, new SampleDialogListener());		
	}
}
