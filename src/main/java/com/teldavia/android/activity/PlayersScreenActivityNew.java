/*
 * Shows the players of the currently chosen sport, fetched on a background PlayerLineInfoThread,
 * in two lists that replace each other on screen: an alphabet-indexed list and a
 * search-as-you-type list. loadPlayersList starts the fetch and shows a progress dialog.
 * UpdateArray takes the result onto the UI thread, sorts the players by the last word of the name,
 * builds a three-column ArrayListCursor, and posts MSGNEWFEEDITEMINFO so viewUpdateHandler closes
 * the dialog and rebinds the alphabet list. PlayersArray holds the full list, FilteredPlayersArray
 * the rows of the search list and mCursor the rows of the alphabet list, and the click handler
 * reads from them to open PlayerProfileItemActivity. The other buttons open the news, lines,
 * favorites and account screens.
 */
package com.teldavia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.teldavia.android.R;
import com.teldavia.android.adapter.ArrayListCursor;
import com.teldavia.android.adapter.PlayerInfoAdapter;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.view.AlphabetListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the IPlayerLineView that takes loaded players in through UpdateArray, and as the item
 * click listener for both lists.
 */
public class PlayersScreenActivityNew extends TrackedActivity implements
		IPlayerLineView,
		AdapterView.OnItemClickListener {

	/**
	 * Message code that UpdateArray posts and viewUpdateHandler handles to finish a load.
	 */
	protected static final int MSGNEWFEEDITEMINFO = 1;

	/**
	 * Adapter of the search list; setAdapterNew replaces it on each keystroke, so the list it
	 * wraps changes with the query.
	 */
	private PlayerInfoAdapter PlayersAdapter;

	/**
	 * Full player list from the last load, sorted by last name in UpdateArray; the search filter
	 * reads from it.
	 */
	private ArrayList<PlayerItem> PlayersArray = new ArrayList<PlayerItem>();

	/**
	 * Toggle for jiggleListView: false means the next call narrows the list by one pixel, true
	 * means it restores fill-parent.
	 */
	private boolean FLAG_THUMB_PLUS;

	private EditText mSearchQuery;

	private AlphabetListView mAlphabetList;

	private ListView mListView;

	/**
	 * Rows of the alphabet list, rebuilt on each load; it stays null until the first load arrives,
	 * and UpdateList skips binding while it is null.
	 */
	private Cursor mCursor;

	private ProgressDialog waitingfordata;

	PlayerLineInfoThread playerlineinfothread;

	private ImageView RefreshButton;

	private TextView SportItemButton;

	private TextView SearchDoneButton;

	/**
	 * Sport in effect when the current list was loaded; onActivityResult compares it with the
	 * stored choice to decide whether to reload.
	 */
	private String SelectedSportItem = null;

	public static final String SELECTED_PLAYER_ITEM_KEY = "SELECTED_PLAYER_ITEM";

	/**
	 * Rows the search list shows; onItemClick indexes it by position, so it has to hold them in
	 * the order the search list displays them.
	 */
	private ArrayList<PlayerItem> FilteredPlayersArray = new ArrayList<PlayerItem>();

	public static final String TAG = "Playerline";

	/**
	 * Binds a new adapter over the given list and switches to the search list through
	 * UpdateList(true).
	 */
	private void setAdapterNew(ArrayList<PlayerItem> arrayList) {

		PlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item,
				arrayList);
		UpdateList(true);
	}

	/**
	 * Returning false without calling super keeps the system search UI from opening; filtering
	 * goes through the text field instead.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so both requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.players_screen);
		mAlphabetList = (AlphabetListView) findViewById(R.id.alphabet_control);
		mListView = (ListView) findViewById(R.id.players_screen_list);

		// Initial adapter over the still-empty PlayersArray, so the search list has an adapter
		// before any data arrives.
		PlayersAdapter = new PlayerInfoAdapter(this, R.layout.player_list_item,
				PlayersArray);
		mListView.setFastScrollEnabled(false);

		Button NewsButton = (Button) findViewById(R.id.NewsButton);
		NewsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayersScreenActivityNew.this,
						NewsListActivity.class);
				PlayersScreenActivityNew.this.startActivity(intent);
			}
		});

		Button LinesButton = (Button) findViewById(R.id.LinesButton);
		LinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayersScreenActivityNew.this,
						WebViewActivity.class);
				// Passes action 2 and an empty feed URL as the extras that WebViewActivity reads.
				intent.putExtra("SELECTED_ACTION", 2);
				intent.putExtra("SELECTED_FEED_URL", "");
				PlayersScreenActivityNew.this.startActivity(intent);
			}
		});

		Button PlayersButton = (Button) findViewById(R.id.PlayersButton);
		PlayersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		Button FavoritesButton = (Button) findViewById(R.id.Favoritesicon);
		FavoritesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayersScreenActivityNew.this,
						FavoriteActivity.class);
				PlayersScreenActivityNew.this.startActivity(intent);
			}
		});

		Button MyaccountButton = (Button) findViewById(R.id.myaccount);
		MyaccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayersScreenActivityNew.this,
						MyAccountActivity.class);
				PlayersScreenActivityNew.this.startActivity(intent);
			}
		});

		RefreshButton = (ImageView) findViewById(R.id.refresh_button);
		RefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		SportItemButton = (TextView) findViewById(R.id.sport_item_selector);
		SportItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleMenuSportItem();
			}
		});

		SearchDoneButton = (TextView) findViewById(R.id.seach_done_button);
		SearchDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") runs SearchFieldWatcher, whose setAdapterNew switches to the search
				// list, so setListVisibility(false) must come after it to bring the alphabet list
				// back.
				mSearchQuery.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
				setListVisibility(false);
			}

		});

		// Looked up after the done-button listener that uses it; that listener reads the field
		// only when clicked, by which time it is set.
		mSearchQuery = (EditText) findViewById(R.id.input_search_query);
		mListView.requestFocus();
		mSearchQuery.addTextChangedListener(new SearchFieldWatcher());
		// Starts the fetch; UpdateList(false) then shows the alphabet list, which stays unbound
		// because mCursor is still null until the data arrives.
		loadPlayersList();
		UpdateList(false);
		registerForContextMenu(mListView);
	}

	/**
	 * true shows the search list and its done button and hides the alphabet list and its bar;
	 * false does the reverse and gives focus to the alphabet list.
	 */
	private void setListVisibility(boolean visible) {
		if (visible) {
			mAlphabetList.getAlphabetBar().setVisibility(View.GONE);
			mAlphabetList.getListView().setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			SearchDoneButton.setVisibility(View.VISIBLE);

		} else {
			mListView.setVisibility(View.GONE);
			SearchDoneButton.setVisibility(View.GONE);
			mAlphabetList.getListView().setVisibility(View.VISIBLE);
			mAlphabetList.getListView().requestFocus();
			mAlphabetList.getAlphabetBar().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the query, the player list and the adapter, rebinds the emptied adapter, then fetches
	 * again.
	 */
	private void refreshList() {
		mSearchQuery.setText("");
		PlayersArray.clear();
		PlayersAdapter.clear();
		mListView.setAdapter(PlayersAdapter);
		loadPlayersList();
	}

	private void loadPlayersList() {
		// Records the sport used for this load so that a later change can be detected.
		SelectedSportItem = SportItemActivity.getCurrentSportItem();
		TextView tv = (TextView) findViewById(R.id.PageLabel);
		String LoadingHeader = this.getResources().getString(
				R.string.laoding_dialog_header);
		String headerLabel = String.format(
				this.getResources().getString(R.string.players_header),
				SportItemActivity.getCurrentSportItem());
		String LoadingMessage = this.getResources().getString(
				R.string.laoding_players_msg);
		tv.setText(headerLabel);
		// The thread is given this activity, whose IPlayerLineView method UpdateArray is where
		// loaded players are taken in.
		playerlineinfothread = new PlayerLineInfoThread(this, 2, "0");
		playerlineinfothread.start();
		// Not cancelable by the user; it stays up until viewUpdateHandler dismisses it.
		waitingfordata = ProgressDialog.show(this, LoadingHeader,
				LoadingMessage);
	}

	/**
	 * Without a query it shows the alphabet list and, once rows exist, binds it to mCursor,
	 * mapping the three cursor columns to the matching row views and indexing by the name column.
	 * The search list is rebound to PlayersAdapter in both cases.
	 */
	private void UpdateList(boolean IsSearchQuery) {
		setListVisibility(IsSearchQuery);
		if (!IsSearchQuery) {
			if (mCursor != null) {
				mAlphabetList.setAdapterParameters(R.layout.player_list_item,
						R.layout.alphabet_separator, mCursor, new String[] {
								"text_player_name",
								"text_player_position",
								"text_player_id" }, new int[] {
								R.id.text_player_name,
								R.id.text_player_position, R.id.text_player_id },
						mCursor.getColumnIndex("text_player_name"));
				mAlphabetList.getListView().setOnItemClickListener(this);
			}
			mAlphabetList.getListView().requestFocus();
		}

		mListView.setAdapter(PlayersAdapter);
		mListView.setOnItemClickListener(this);
		int count = PlayersAdapter.getCount();
		boolean ReindexSectionIndexer = true;
		if (ReindexSectionIndexer) {
			// Turning fast scroll off and on makes the list rebuild its section index for the new
			// adapter; jiggleListView then forces a new layout so the change shows.
			mListView.setFastScrollEnabled(false);
			mListView.setFastScrollEnabled(true);
			jiggleListView();
		}
		if (!IsSearchQuery)
			mListView.requestFocus();
	}

	/**
	 * Alternates the list width between fill-parent and one pixel less than
	 * its current width, forcing the list to be laid out again.
	 */
	private void jiggleListView() {
		// Example: with FLAG_THUMB_PLUS false and a 480-pixel list, the width becomes 479 and the
		// flag turns true; the next call sets fill-parent and turns it false again.
		int newWidth;
		if (FLAG_THUMB_PLUS) {
			newWidth = LayoutParams.FILL_PARENT;
		} else {
			newWidth = mListView.getWidth() - 1;
		}
		android.widget.LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
				newWidth, LayoutParams.FILL_PARENT);
		mListView.setLayoutParams(l);
		FLAG_THUMB_PLUS = !(FLAG_THUMB_PLUS);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void UpdateArray(final Object FeedObject, boolean ISMoreItems) {
		// PlayersArray, FilteredPlayersArray and mCursor are read by the UI thread, so they change there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (FeedObject != null) {
					PlayersArray.clear();
					PlayersArray.addAll((List<PlayerItem>) FeedObject);
					// The search rows start as the full list, copied here before PlayersArray is
					// sorted below.
					FilteredPlayersArray.clear();
					FilteredPlayersArray.addAll(PlayersArray);
					ArrayList<ArrayList> rows = new ArrayList<ArrayList>();
					// Sort players by the last word of their name
					Comparator<PlayerItem> comperator = new Comparator<PlayerItem>() {
						@Override
						public int compare(PlayerItem object1, PlayerItem object2) {
							String[] splits = null;

							splits = object1.Name.split(" ");

							String srtToken1 = splits[splits.length - 1];

							splits = object2.Name.split(" ");

							String srtToken2 = splits[splits.length - 1];

							return srtToken1.compareToIgnoreCase(srtToken2);
						}
					};
					Collections.sort(PlayersArray, comperator);
					for (PlayerItem item : PlayersArray) {
						// The column order name, position, id matches the cursor column names
						// below and the indexes 0, 1, 2 read in onItemClick.
						ArrayList<String> columns = new ArrayList<String>(3);
						columns.add(item.Name);
						columns.add(item.Position);
						columns.add(item.ItemID);
						rows.add(columns);
					}
					mCursor = new ArrayListCursor(new String[] {
							"text_player_name",
							"text_player_position",
							"text_player_id" }, rows);
				}
				// Sent from the UI thread, so the handler runs it after this update has finished.
				Message m = new Message();
				m.what = MSGNEWFEEDITEMINFO;
				viewUpdateHandler.sendMessage(m);
			}
		});
	}

	/**
	 * Built with the default constructor, so it handles messages on the looper of the thread that
	 * creates the activity, the UI thread.
	 */
	Handler viewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGNEWFEEDITEMINFO: {
				if (waitingfordata != null)
					waitingfordata.dismiss();
				// Rebinds the alphabet list to the new mCursor and returns to it, even if a search
				// was showing.
				UpdateList(false);

				break;
			}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Tells the two lists apart by view id; the alphabet list hands back its cursor moved to
		// the tapped row.
		if (parent.getId() == mAlphabetList.getListView().getId()) {
			View childview = mAlphabetList.getChildAt(position);
			ArrayListCursor cursor = (ArrayListCursor) parent
					.getItemAtPosition(position);

			if (cursor != null) {
				PlayerItem SelectedPlayerItem = new PlayerItem();
				// Columns 0, 1 and 2 are name, position and id, in the order UpdateArray built
				// them.
				SelectedPlayerItem.Name = cursor.getString(0);
				SelectedPlayerItem.Position = cursor.getString(1);
				SelectedPlayerItem.ItemID = cursor.getString(2);
				Intent intent = new Intent(PlayersScreenActivityNew.this,
						PlayerProfileItemActivity.class);
				// This screen passes FROM_ACTIVITY 3 to each screen it opens with that extra.
				intent.putExtra("FROM_ACTIVITY", 3);
				// Pass the selected item as a parcelable.
				intent.putExtra(SELECTED_PLAYER_ITEM_KEY,
						(Parcelable) SelectedPlayerItem);
				startActivity(intent);
			}
		} else if (parent.getId() == mListView.getId()) {
			int currentPosition = (int) position;
			// position indexes FilteredPlayersArray directly, so that list must match the rows the
			// search list shows.
			PlayerItem SelectedPlayerItem = FilteredPlayersArray.get(position);
			Intent intent = new Intent(PlayersScreenActivityNew.this,
					PlayerProfileItemActivity.class);
			intent.putExtra("FROM_ACTIVITY", 3);
			// Pass the selected item as a parcelable.
			intent.putExtra(SELECTED_PLAYER_ITEM_KEY,
					(Parcelable) SelectedPlayerItem);
			startActivity(intent);
		}
	}

	/**
	 * Ids offset from Menu.FIRST; SPORT_ITEM_ACTIVITY_ID also serves as the request code for the
	 * sport picker.
	 */
	private static final int ABOUT_ACTIVITY_ID = Menu.FIRST + 1;
	private static final int EXIT_ACTIVITY_ID = Menu.FIRST + 2;
	private static final int SPORT_ITEM_ACTIVITY_ID = Menu.FIRST + 3;

	/**
	 * Returns true without adding any items here.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			android.view.MenuItem item) {
		// Dispatches by item id; unknown ids are ignored, and true is returned in every case.
		switch (item.getItemId()) {
		case ABOUT_ACTIVITY_ID: {
			handleMenuAbout();
			break;
		}
		case EXIT_ACTIVITY_ID: {
			handleMenuExit();
			break;
		}
		default: {
			break;
		}
		}
		return true;
	}

	private void handleMenuAbout() {
		View view = View.inflate(PlayersScreenActivityNew.this,
				R.layout.about, null);
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.about_message);
		// The second setPositiveButton replaces the first, so the dialog shows one OK button whose
		// empty listener just lets it close.
		new AlertDialog.Builder(PlayersScreenActivityNew.this)
				.setTitle(
						PlayersScreenActivityNew.this.getResources().getText(
								R.string.about_title))
				.setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void handleMenuExit() {
		// Ends the whole process at once; lifecycle callbacks such as onDestroy do not run.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	private void handleMenuSportItem() {
		Intent intent = new Intent(PlayersScreenActivityNew.this,
				SportItemActivity.class);
		intent.putExtra("FROM_ACTIVITY", 3);
		intent.putExtra(SportItemActivity.SELECTED_DIALOG_TYPE,
				SportItemActivity.SELECTED_SPORT_ITEM);

		// Opened for a result so that onActivityResult can reload when the sport changes.
		startActivityForResult(intent, SPORT_ITEM_ACTIVITY_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the super call.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case SPORT_ITEM_ACTIVITY_ID: {
				// Reloads the list when the stored sport no longer matches SelectedSportItem.
				if (SelectedSportItem != SportItemActivity
						.getCurrentSportItem()) {
					refreshList();
				}
				break;
			}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * On each text change, filters PlayersArray by a case-insensitive substring of the name and
	 * shows the matches in the search list.
	 */
	private class SearchFieldWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Example: the query "br" keeps "Tom Brady" because "tom brady" contains "br"; an
			// empty query, or no players loaded, puts the full list back into
			// FilteredPlayersArray.
			FilteredPlayersArray.clear();
			String SearchString = mSearchQuery.getText().toString();
			if (SearchString.length() > 0) {
				setListVisibility(true);
			}
			if (PlayersArray.size() > 0 && SearchString.length() > 0) {
				for (PlayerItem item : PlayersArray) {
					if (item.Name.toLowerCase().contains(
							SearchString.toLowerCase())) {
						FilteredPlayersArray.add(item);
					}
				}

				setAdapterNew(FilteredPlayersArray);
			} else {
				FilteredPlayersArray.addAll(PlayersArray);
				// setAdapterNew always calls UpdateList(true), so the search list is shown even
				// for an empty query; the done button hides it afterwards.
				setAdapterNew(PlayersArray);
			}
		}
	}
}
