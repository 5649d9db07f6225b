/*
 * Shows a searchable, alphabetised list of players for the sport chosen in the toolbar spinner,
 * and opens a player's profile when a row is tapped. Choosing a sport stores it in shared
 * preferences and starts a PlayerLineInfoThread. Its result comes back through UpdateArray, which
 * fills `players` on the UI thread and posts a message to `viewUpdateHandler`. That handler either
 * redraws the list or offers a retry dialog. SearchFieldWatcher then rebuilds
 * `FilteredPlayersArray` from `players` as the user types, and onItemClick always indexes that
 * filtered list.
 */
package com.teldavia.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.adapter.PlayerInfoAdapter;
import com.teldavia.android.bo.PlayerItem;
import com.teldavia.android.http.PlayerLineInfoThread;
import com.teldavia.android.utils.FlurryHelper;
import com.teldavia.android.utils.LogManager;
import com.teldavia.android.utils.NetworkErrorTypes;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.Utils;
import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayersScreenActivity extends DrawerActivity implements IPlayerLineView, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	PlayerLineInfoThread playerlineinfothread;

	private IndexableListView listView;
	private PlayerInfoAdapter PlayersAdapter;

	private final static String TAG = PlayersScreenActivity.class.getSimpleName();

	private String[] newsTypeArray;
	private String sportType = null;

	private EditText mSearchQuery;
	private ArrayList<PlayerItem> players = new ArrayList<PlayerItem>();
	private ArrayList<PlayerItem> FilteredPlayersArray = new ArrayList<PlayerItem>();
	private SwipeRefreshLayout swipeToRefresh;

	/**
	 * Orders players by the last space-separated word of their name, ignoring case. For example,
	 * "Bob Jones" sorts before "Anna Smith" because "Jones" < "Smith".
	 */
	private Comparator<PlayerItem> comparator = new Comparator<PlayerItem>() {
		@Override
		public int compare(final PlayerItem object1, final PlayerItem object2) {
			String[] names = object1.Name.split(" ");

			final String lastName1 = names[names.length - 1];

			names = object2.Name.split(" ");
			final String lastName2 = names[names.length - 1];

			return lastName1.compareToIgnoreCase(lastName2);
		}
	};

	/**
	 * Sorts search results by descending match count, so a player matching more query words comes
	 * first.
	 */
	private Comparator<PlayerItem> filteredComparator = new Comparator<PlayerItem>() {
		@Override
		public int compare(final PlayerItem object1, final PlayerItem object2) {
			return object2.getMatchCount() - object1.getMatchCount();
		}
	};

	// UI update handler
	protected static final int MSGNEWFEEDITEMINFO = 1;
	/**
	 * Every message hides the progress dialog first. A new feed redraws the list and stops the
	 * swipe spinner if it is running. Code 21, sent for a null or empty feed, opens the retry
	 * dialog unless one is already showing.
	 */
	private Handler viewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case MSGNEWFEEDITEMINFO:
				UpdateList();
				if (swipeToRefresh != null && swipeToRefresh.isRefreshing()) {
					swipeToRefresh.setRefreshing(false);
				}
				break;
			case 21:
				if (mAlertDialog == null || !mAlertDialog.isShowing()) {
					showRetryDialog();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.players_screen);
		Log.i(TAG, "onCreate");
		swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_players);
		swipeToRefresh.setColorSchemeResources(R.color.pl_green, R.color.pl_green_pressed, R.color.pl_light_green);
		newsTypeArray = getResources().getStringArray(R.array.sport_type_options);

		newsTypeSpinner.setVisibility(View.VISIBLE);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), R.layout.spinner_item, newsTypeArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final String str = newsTypeArray[position];
				((TextView) view).setText(String.format(getString(R.string.hint_sport_players), str));
				return view;
			}
		};

		adapter.setDropDownViewResource(R.layout.spinner_dd_item);

		newsTypeSpinner.setAdapter(adapter);
		newsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The sport is stored before refreshList, because loadPlayersList reads
				// "SPORT_ITEM" back from preferences rather than using this field.
				sportType = newsTypeArray[position];
				SharedPreference.putData(PlayersScreenActivity.this, "NEWS_TYPE", sportType);
				SharedPreference.putData(PlayersScreenActivity.this, "SPORT_ITEM", sportType);
				refreshList();
				FlurryHelper.logFlurryEvent("SelectSport", null, "dropdownSportType (PlayerList)");
				highlightLink();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		listView = (IndexableListView) findViewById(R.id.players_screen_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideSoftKeyboard();
				}
			}

			@Override
			public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			}
		});

		// The first adapter is backed directly by `players`, so UpdateArray's changes to that list
		// show up on the next notifyDataSetChanged.
		PlayersAdapter = new PlayerInfoAdapter(PlayersScreenActivity.this, R.layout.player_list_item, players);

		mSearchQuery = (EditText) findViewById(R.id.et_search_query);

		this.listView.requestFocus();
		this.mSearchQuery.addTextChangedListener(new SearchFieldWatcher());
		swipeToRefresh.setOnRefreshListener(this);

		UpdateList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Restores the last chosen sport by a case-insensitive match against the spinner entries.
		// If nothing matches, the spinner keeps its current selection.
		sportType = SharedPreference.getData(this, "SPORT_ITEM");
		for (int i = 0; i < newsTypeArray.length; i++) {
			if (newsTypeArray[i].equalsIgnoreCase(sportType)) {
				newsTypeSpinner.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Clearing the query fires SearchFieldWatcher, which can swap in a new adapter. The clears
	 * that follow then empty whichever adapter is current before the reload starts.
	 */
	private void refreshList() {
		mSearchQuery.setText("");
		players.clear();
		PlayersAdapter.clear();
		listView.setAdapter(PlayersAdapter);
		PlayersAdapter.notifyDataSetChanged();
		listView.setFastScrollEnabled(true);

		loadPlayersList(false);
	}

	protected void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			try {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception ex) {
				LogManager.e(TAG, "## --> " + ex);
			}
		}
	}

	/**
	 * A swipe refresh skips the modal progress dialog because the swipe layout already shows its
	 * own spinner. The thread is given this activity, which implements IPlayerLineView.
	 */
	private void loadPlayersList(boolean isSwipe) {
		sportType = SharedPreference.getData(this, "SPORT_ITEM");
		if (!isSwipe) {
			final String loadingHeader = getString(R.string.loading_dialog_header);
			final String loadingMessage = getString(R.string.loading_players_msg);
			showProgressDialog(loadingHeader, loadingMessage);
		}
		// Logging Flurry Event for players screen
		FlurryHelper.logFlurryEvent("PlayerList", null, null);
		playerlineinfothread = new PlayerLineInfoThread(this, 2, "0");
		playerlineinfothread.start();

	}

	/**
	 * Replaces the adapter object itself, which is why UpdateList re-attaches the adapter to the
	 * list view instead of only notifying it.
	 */
	private void setAdapterNew(ArrayList<PlayerItem> players) {
		PlayersAdapter = new PlayerInfoAdapter(PlayersScreenActivity.this, R.layout.player_list_item, players);
		UpdateList();
	}

	@Override
	public void onRefresh() {
		// The cached player list is deleted first so the reload cannot just return the same data.
		Utils.deletePlayerListCache(this);
		loadPlayersList(true);
	}

	// This is what we call from a different thread to notify the UI Thread
	@Override
	public void UpdateArray(final Object FeedObject, boolean isMoreItems, NetworkErrorTypes errorType, final String errorMessage) {
		// The lists back the adapter, so they change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (FeedObject == null) {
					Message m = new Message();
					m.what = 21;
					viewUpdateHandler.sendMessage(m);
				} else {
					// `players` is cleared before the size check, so an empty feed also leaves the
					// list empty.
					players.clear();
					@SuppressWarnings("unchecked")
					List<PlayerItem> playerFeed = (List<PlayerItem>) FeedObject;
					if (playerFeed.size() == 0) {
						Message m = new Message();
						m.what = 21;
						viewUpdateHandler.sendMessage(m);
					} else {
						players.addAll(playerFeed);
						// The filtered copy is reset to the full sorted list, so click positions
						// match the unfiltered rows until the user searches.
						Collections.sort(players, comparator);
						FilteredPlayersArray.clear();
						FilteredPlayersArray.addAll(players);
						Message m = new Message();
						m.what = MSGNEWFEEDITEMINFO;
						viewUpdateHandler.sendMessage(m);
					}
				}
			}
		});
	}

	/**
	 * Retry deletes the cache and reloads with the modal progress dialog. Both buttons null
	 * `mAlertDialog` so the handler can open a new dialog on a later failure.
	 */
	private void showRetryDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setMessage(R.string.retry_data_load);
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		addSendFeedbackButton(mBuilder);
		mBuilder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.deletePlayerListCache(PlayersScreenActivity.this);
				loadPlayersList(false);
				dialog.dismiss();
				mAlertDialog = null;
			}
		});
		mBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mAlertDialog = null;
			}
		});
		mAlertDialog = mBuilder.create();
		// The dialog is not shown once the activity is finishing, since its window would no longer
		// be valid.
		if (!isFinishing()) {
			mAlertDialog.show();
		}
	}

	private void UpdateList() {

		this.listView.setAdapter(PlayersAdapter);
		PlayersAdapter.notifyDataSetChanged();
		this.listView.setOnItemClickListener(this);
		this.listView.setFastScrollEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View childView, int position, long id) {
		// The position indexes `FilteredPlayersArray`, which holds the rows the adapter currently
		// shows, whether a search is active or not.
		final PlayerItem SelectedPlayerItem = FilteredPlayersArray.get(position);
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("Screen", "Players Screen");
		eventMap.put("ListItem", SelectedPlayerItem.Name);
		FlurryAgent.logEvent("Click", eventMap);
		Intent intent = new Intent(PlayersScreenActivity.this, PlayerProfileItemActivity.class);
		intent.putExtra("FROM_ACTIVITY", 3);
		intent.putExtra("SELECTED_PLAYER_ITEM", SelectedPlayerItem.ItemID);
		intent.putExtra("SELECTED_PLAYER_NAME", SelectedPlayerItem.Name);
		startActivity(intent);
	}

	/**
	 * Each keystroke recomputes the filter from the full `players` list rather than narrowing the
	 * previous result.
	 */
	private class SearchFieldWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			try {
				FilteredPlayersArray.clear();
				final String searchString = mSearchQuery.getText().toString();
				if (players.size() > 0 && searchString.length() > 0) {
					// Each space-separated query word that occurs anywhere in a player's name,
					// case-insensitively, adds one to that player's count. For example, "jo sm"
					// gives "John Smith" a count of 2 and "Joe Brown" a count of 1. Only players
					// with a count above zero are kept.
					final String[] searchParts = searchString.split(" ");
					for (final PlayerItem player : players) {
						player.resetMatchCount();
						for (final String str : searchParts) {
							if (player.Name.toLowerCase().contains(str.toLowerCase())) {
								player.incrementMatchCount();
							}
						}
						// No match, we exclude
						if (player.getMatchCount() > 0) {
							FilteredPlayersArray.add(player);
						}
					}
					Collections.sort(FilteredPlayersArray, filteredComparator);
					setAdapterNew(FilteredPlayersArray);
				} else {
					// An empty query or an empty player list restores the full list in both the
					// adapter and the click lookup.
					FilteredPlayersArray.addAll(players);
					setAdapterNew(players);
				}
			} catch (final NullPointerException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
