/*
 * Refreshes the cached player list for the current sport in the background. It reads the sport
 * from preferences and asks PlayersCacheManager whether that sport is cached and how old the cache
 * is. It triggers a reload when nothing is cached or when the cache is at least 24 hours old.
 */
package com.teldavia.android.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teldavia.android.api.PlayerlineService;
import com.teldavia.android.utils.managers.PlayersCacheManager;

public class PlayersCacheService extends IntentService {

    private static final String TAG = PlayersCacheService.class.getSimpleName();

    /**
     * Limit for players cache live time: 24 hours.
     */
    private static final long MILLIS_24_HOURS = 1000 * 60 * 60 * 24;

    private PlayersCacheManager playersCacheManager;

    public PlayersCacheService() {
        super(TAG);
        playersCacheManager = new PlayersCacheManager(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (playersCacheManager == null) return;

        String currentSport = SharedPreference.getData(PlayersCacheService.this, "SPORT_ITEM");
        // A stored value of "nothing" is treated as NFL.
        if (currentSport.equals("nothing")) {
            currentSport = "NFL";
        }
        final String sportType = currentSport;

        if (playersCacheManager.isPlayersCached(sportType)) { // if players are exists in cache
            long lastModified = playersCacheManager.getLastModified(sportType);
            // For a cache written 25 hours ago the difference is 90,000,000 ms, above 86,400,000,
            // so the players reload; at 23 hours the cache is kept.
            if (System.currentTimeMillis() - lastModified >= MILLIS_24_HOURS) {  // if it's 24 hours after last cache, so we must update them
                Log.d(TAG, "Players cached and 24 hours left, so it's time to update.");
                loadPlayers(sportType);
            } else {
                Log.d(TAG, "Cached players for " + sportType + " already up to date");
            }
        } else {  // players are not exists in cache. Load them!
            Log.d(TAG, "Players are not exists in cache. Loading and caching them...");
            loadPlayers(sportType);
        }
    }

    private void loadPlayers(final String sportType) {
        // onHandleIntent runs on the IntentService worker thread, so the request is posted to the
        // main looper and this method returns without waiting for the load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlayerlineService.getPlayers(PlayersCacheService.this, sportType, null, true);
            }
        });
    }

}
