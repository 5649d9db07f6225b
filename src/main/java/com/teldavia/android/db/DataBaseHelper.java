package com.teldavia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldavia.android.model.NewsItem;

/**
 * The app's local database: read news items, comments the user flagged and the players recently
 * opened (see PlayerLineDatabaseAdapter). One shared instance.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "playerline.db";
    private static final int DATABASE_VERSION = 1;

    private static DataBaseHelper sInstance;

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NewsItem.SQL_CREATE_TABLE);
        db.execSQL("CREATE TABLE flagged_comments (_id INTEGER PRIMARY KEY, comment_id TEXT)");
        // getRecentPlayers orders by id, newest first.
        db.execSQL("CREATE TABLE recent_players (id INTEGER PRIMARY KEY AUTOINCREMENT, player_id TEXT,"
                + " player_name TEXT, player_position TEXT, sport_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
