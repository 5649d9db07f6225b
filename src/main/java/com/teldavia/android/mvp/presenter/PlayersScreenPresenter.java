/*
 * Loads the player list for the sport stored at "SPORT_ITEM" through the inherited model. It keeps
 * the players sorted by last name in players, and keeps filteredPlayers as the list the view
 * shows: either all players or the matches for a search. Results and failures come back as
 * @Subscribe events or through onConnectionError, and each one updates the view state.
 * currentSport, set on each load, is used to tell whether a result belongs to the sport now shown.
 * A click records the player as recent, logs a Flurry event and opens PlayerProfileItemActivity.
 */
package com.teldavia.android.mvp.presenter;

import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.google.common.eventbus.Subscribe;
import com.teldavia.android.api.utils.NetworkErrorTypes;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.eventbus.NetworkErrorEvent;
import com.teldavia.android.eventbus.PlayersLoaded;
import com.teldavia.android.eventbus.ServerAlertEvent;
import com.teldavia.android.model.player.Player;
import com.teldavia.android.mvp.utils.ErrorType;
import com.teldavia.android.mvp.view.PlayersScreenView;
import com.teldavia.android.ui.activity.PlayerProfileItemActivity;
import com.teldavia.android.utils.AppIndexingHelper;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PlayersScreenPresenter extends BasePresenter<PlayersScreenView> {
    private static final String TAG = "PlayersScreenPresenter";

    public final static int ET_FUZZ_VALUE = 80;

    private Context mContext;
    private PlayerLineDatabaseAdapter mDbAdapter;

    /**
     * Set from shared preferences by loadPlayers, and compared with each result's sport type.
     */
    private String currentSport;

    private boolean inSearchMode;

    /**
     * True after a search with a non-empty query over a non-empty list; false after a reset to the
     * full list.
     */
    private boolean existsPlayers;

    private ArrayList<Player> players = new ArrayList<Player>();
    /**
     * Holds the same Player objects as players, either all of them or the search matches in match
     * order.
     */
    private ArrayList<Player> filteredPlayers = new ArrayList<Player>();

    /**
     * Orders players by the last space-separated word of the name, ignoring case. "John Van Smith"
     * sorts under "Smith", and a single-word name sorts under itself.
     */
    private Comparator<Player> comparator = new Comparator<Player>() {
        @Override
        public int compare(Player lhs, Player rhs) {
            String[] lLhs = lhs.getName().split(" ");
            String lastNameLhs = lLhs[lLhs.length - 1];

            String[] lRhs = rhs.getName().split(" ");
            String lastNameRhs = lRhs[lRhs.length - 1];

            return lastNameLhs.compareToIgnoreCase(lastNameRhs);
        }
    };

    /**
     * Higher match count comes first, so a player with count 1 comes before one with count 0.
     */
    private Comparator<Player> filteredComparator = new Comparator<Player>() {
        @Override
        public int compare(Player lhs, Player rhs) {
            return rhs.getMatchCount() - lhs.getMatchCount();
        }
    };

    public PlayersScreenPresenter(Context context) {
        mContext = context;
        mDbAdapter = new PlayerLineDatabaseAdapter(mContext);
    }

    public void loadPlayers(boolean forced) {
        getViewState().startLoadPlayers(forced);
        currentSport = SharedPreference.getData(mContext, "SPORT_ITEM");
        model.loadPlayers(mContext, currentSport, forced, this);
    }

    public void processFilter(String query) {
        filteredPlayers.clear();
        // An empty query, or no loaded players, resets the list to everything. Example with query
        // "jo": "John Smith" starts with it, so its count is 1 and it is added; "Bob Jones" only
        // contains it, so it is added with count 0 and sorts after John.
        if (players.size() > 0 && query.length() > 0) {

            for (Player player : players) {
                // Counts are reset only for non-empty searches, so a count from the last search
                // can stay on a player until the next one.
                player.resetMatchCount();

                if (player.getName().toLowerCase().startsWith(query.toLowerCase())) {
                    player.incrementMatchCount();
                }


                if (player.getMatchCount() > 0)
                    filteredPlayers.add(player);

                if (player.getName().toLowerCase().contains(query.toLowerCase())) {

                    // Players already added by the prefix test are not added a second time.
                    if (!filteredPlayers.contains(player))
                        filteredPlayers.add(player);
                }

            }

            // Collections.sort is stable, so players with the same count keep the last-name order
            // they had in players.
            Collections.sort(filteredPlayers, filteredComparator);
            existsPlayers = true;
            getViewState().filterPerformed(true);
        } else {
            // reset original content
            filteredPlayers.addAll(players);
            existsPlayers = false;
            getViewState().filterPerformed(false);
        }
    }

    public void onItemClick(Player player) {
        mDbAdapter.open();
        // Recent players are stored per sport, using the sport of the last load.
        mDbAdapter.addRecentPlayer(player, currentSport);
        mDbAdapter.close();

        // send event to flurry analytics
        Map<String, String> params = new HashMap<>();
        params.put("Screen", "Players Screen");
        params.put("ListItem", player.getName());
        FlurryAgent.logEvent("Click", params);

        Intent intent = new Intent(mContext, PlayerProfileItemActivity.class);
        intent.putExtra("FROM_ACTIVITY", 3);
        intent.putExtra("SELECTED_PLAYER_ITEM", player.getId());
        intent.putExtra("SELECTED_PLAYER_NAME", player.getName());
        // The referer text depends on whether the player came from the recent list.
        intent.putExtra("arg_referer", player.isRecent() ? "recent players area within the player list" : "players list");

        mContext.startActivity(intent);
    }

    public void trackPlayerListView() {
        PLTrackingHelper mTracker = new PLTrackingHelper(mContext);
        Map<String, String> params = new HashMap();
        params.put("sport", currentSport);
        mTracker.trackContentView("PlayerList", params);
    }

    /////// getters / setters

    public String getCurrentSport() {
        return currentSport;
    }

    public void setCurrentSport(String currentSport) {
        this.currentSport = currentSport;
    }

    public ArrayList<Player> getRecentPlayers() {
        // Opens and closes the database on each call, and reads the recent players for
        // currentSport only.
        mDbAdapter.open();
        ArrayList<Player> listRecent = mDbAdapter.getRecentPlayers(currentSport);
        mDbAdapter.close();
        return listRecent;
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    public boolean isExistsPlayers() {
        return existsPlayers;
    }

    public void setExistsPlayers(boolean existsPlayers) {
        this.existsPlayers = existsPlayers;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<Player> players) {
        this.players = players;
    }

    public ArrayList<Player> getFilteredPlayers() {
        return filteredPlayers;
    }

    @Override
    public void onConnectionError(Object requester, boolean isServiceError, NetworkErrorTypes type, String url, NetworkErrorEvent event) {
        super.onConnectionError(requester, isServiceError, type, url, event);
        // Whatever type the superclass handles, the error is reported to the view as NO_INTERNET,
        // and the event is kept in mLastFailedEvent.
        mErrorType = ErrorType.NO_INTERNET;
        mLastFailedEvent = event;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, mLastFailedEvent);
    }

    @Subscribe
    public void onServerError(NetworkErrorEvent eventBus) {
        mErrorType = ErrorType.SERVER_ERROR;
        mLastFailedEvent = eventBus;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, mLastFailedEvent);
    }

    @Subscribe
    public void onServerAlert(ServerAlertEvent eventBus) {
        mErrorType = ErrorType.SERVER_ALERT;
        mLastFailedEvent = eventBus;
        getViewState().hideProgress();
        getViewState().failedLoadPlayers(mErrorType, mLastFailedEvent);
    }

    @Subscribe
    public void onPlayersLoaded(PlayersLoaded eventBus) {
        // Null or empty results for the current sport show the empty view; for another sport
        // they are ignored entirely.
        if (eventBus.getPlayers() == null || eventBus.getPlayers().isEmpty()) {
            if (currentSport != null && currentSport.equals(eventBus.getSportType())) {
                players.clear();
                filteredPlayers.clear();
                getViewState().hideProgress();
                getViewState().showPlayersEmptyView();
            }
        } else {
            // A non-empty result for another sport does not replace players. The code below still
            // runs on the existing list, so older data for the current sport is re-sorted and
            // shown again.
            if (eventBus.getSportType().equals(currentSport)) {
                if (!players.isEmpty()) {
                    players.clear();
                }
                players.addAll(eventBus.getPlayers());
            }

            // show empty view if not data relevant for current sport
            if (players.isEmpty()) {
                getViewState().showPlayersEmptyView();
            } else {
                Collections.sort(players, comparator);
                // Players are added to the app index on each successful load.
                AppIndexingHelper.getInstance().addPlayersToIndex(players);
                // filteredPlayers is reset to the full list, so any active search filter is
                // dropped when new data arrives.
                if (!filteredPlayers.isEmpty()) {
                    filteredPlayers.clear();
                }
                filteredPlayers.addAll(players);
                getViewState().hideProgress();
                getViewState().successLoadPlayers();
            }
        }
    }

}
