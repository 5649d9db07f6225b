/*
 * Caches a player-list response per sport as a file in the app cache directory and reads it back.
 * cachePlayers overwrites that sport's file and returns a fresh stream over it. isPlayersCached
 * and getLastModified let callers check whether the file exists and how old it is before
 * getCachedPlayers opens it. getCachedPlayersInJsonString turns such a stream into a string.
 */
package com.teldavia.android.utils.managers;

import android.content.Context;
import android.util.Log;

import com.teldavia.android.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayersCacheManager {

    private final String TAG = PlayersCacheManager.class.getSimpleName();
    private Context mContext;

    /**
     * The context is kept for the life of the instance and is used only to locate the cache
     * directory.
     */
    public PlayersCacheManager(Context context) {
        mContext = context;
    }

    /**
     * Returns null for a null or empty response or on a write failure. Otherwise the file's
     * previous contents are replaced and the returned stream is left open for the caller.
     */
    public InputStream cachePlayers(String response, String sport) {
        Log.d(TAG, "Start caching players");
        if (response == null || response.isEmpty()) {
            Log.d(TAG, "Players input stream is null. Not able to cache players");
            return null;
        }

        File cacheFile = getPlayerListCache(sport);
        try {
            if (cacheFile != null) {

                // Reset the destination file
                FileOutputStream fstream = new FileOutputStream(cacheFile);
                try {
                    fstream.write(response.getBytes());
                    fstream.flush();
                } finally {
                    fstream.close();
                }
                // Response is a string so get the input stream directly from a local cache file
                return new FileInputStream(cacheFile);
            } else {
                Log.d(TAG, "Cache file is null. Not able to cache players");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
        return null;
    }

    public boolean isPlayersCached(String sport) {
        File playersListCache = getPlayerListCache(sport);
        return playersListCache != null && playersListCache.exists();
    }

    /**
     * File.lastModified yields 0 when the file does not exist, so 0 means nothing is cached for
     * that sport.
     */
    public long getLastModified(String sport) {
        File playersListCache = getPlayerListCache(sport);
        return playersListCache != null ? playersListCache.lastModified() : 0;
    }

    /**
     * Returns null when the sport's file is missing.
     */
    public InputStream getCachedPlayers(String sport) {
        FileInputStream listCache = null;
        try {
            listCache = new FileInputStream(getPlayerListCache(sport));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "Cache file not found!");
        }
        return listCache;
    }

    /**
     * Returns an empty string, not null, when reading the stream fails.
     */
    public String getCachedPlayersInJsonString(InputStream is) {
        String jsonString = "";
        try {
            jsonString = IOUtils.convertStreamToString(is);
        } catch (Exception e) {
            Log.d(TAG, "Unnable to convert input stream to string");
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * The sport is lower-cased, so "NBA" and "nba" share the file player_list_nba.xml.
     */
    private File getPlayerListCache(String sport) {
        File cacheDir = mContext.getCacheDir();
        return new File(cacheDir, String.format("player_list_%s.xml", sport.toLowerCase()));
    }
}
