/*
 * Keeps local app state in SQLite: flagged comment ids, read news item ids, and a per-sport list
 * of recent players. open() gets the shared DataBaseHelper and stores a writable handle in mDb,
 * which every query method uses, so open() must come before them. The constructor stores the
 * context in a static field, and getInstance() later reads that field to build a lazily created
 * shared adapter.
 */
package com.teldavia.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldavia.android.model.NewsItem;
import com.teldavia.android.model.player.Player;

import java.util.ArrayList;

public class PlayerLineDatabaseAdapter {

    private static final String TAG = PlayerLineDatabaseAdapter.class.getSimpleName();

	/**
	 * Static, so each construction overwrites it. getInstance() reads it and throws
	 * NullPointerException if no adapter was ever constructed.
	 */
	private static Context mCtx;
	private DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private static PlayerLineDatabaseAdapter instance;

	public PlayerLineDatabaseAdapter(Context context)
	{
		mCtx=context;
	}

	/**
	 * Reopens only when there is no handle or it was closed. Failures are printed and rethrown
	 * as SQLException.
	 */
	public PlayerLineDatabaseAdapter open() throws SQLException
	{
        mDbHelper=DataBaseHelper.getInstance(mCtx);
		try {
			if (null==mDb || !mDb.isOpen())
			{
				mDb=mDbHelper.getWritableDatabase();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Could not open database", e);
		}
		return this;
	}

	public void close()
	{
		if (null!=mDb)
			mDb.close();
	}

	public long addFlaggedComment(String commentId)
	{
		ContentValues val=new ContentValues();
		val.put("comment_id", commentId);

		// Returns the new row id, or -1 if SQLite reports a failed insert; no existence check is
		// made first.
		long id=mDb.insert("flagged_comments", null, val);
		return id;
	}

	public boolean removeFlaggedComment(String commentId) {
		boolean result = false;
		if (commentId == null) return result;

		// Removes every row with this id; true means at least one row was deleted.
		int n = mDb.delete("flagged_comments", "comment_id=?", new String[]{commentId});
		if (n > 0) result = true;

		return result;
	}
	
	public boolean isFlaggedCommentExist(String itemId)
	{
		if(itemId==null)return false;
		boolean blnValue=false;
		String sql = "SELECT comment_id FROM flagged_comments WHERE comment_id= ?";
		
		Cursor c=mDb.rawQuery(sql, new String[]{itemId});
		if(c.getCount()>0)blnValue=true;
		c.close();return blnValue;
	}
	
	public long saveNewsItem(NewsItem item)
	{
		long id=0;
		ContentValues val=new ContentValues();
		val.put("itemid", item.ID);

		// An Id of zero or less means the item isn't stored yet, so insert it and write the
		// generated row id back into the item. Otherwise the row with that _id is deleted and
		// reinserted with the same _id, so Id=7 returns 7. If the first insert fails, Id becomes
		// -1 and the next call inserts again.
		if(item.Id<= 0)
		{
			id=mDb.insert("read_news_items", null, val);
			item.Id = id;
		}
		else
		{
			val.put("_id", item.Id);
			mDb.delete("read_news_items", "_id=" + item.Id, null);
			id = mDb.insert("read_news_items", null, val);
		}
		
		return id;
	}


	public long addRecentPlayer(Player player, String settingType) {
		// Delete-then-insert gives the player a fresh, higher id, so it sorts first in
		// getRecentPlayers. The match is on player_id alone, so a row under another sport type is
		// removed too.
		if (isRecentPlayerExists(player.getId())) {
			mDb.delete("recent_players", "player_id=?", new String[]{player.getId()});
		}

		ContentValues val = new ContentValues();
		val.put("player_id", player.getId());
		val.put("player_name", player.getName());
		val.put("player_position", player.getPosition());
		val.put("sport_type", settingType);

		long id = mDb.insert("recent_players", null, val);
		return id;
	}

	private boolean isRecentPlayerExists(String playerId){
		Cursor c = mDb.query("recent_players", null, "player_id=?", new String[]{playerId}, null, null, null);
		boolean exists = c != null && c.getCount() > 0;
		if (c != null) c.close();
		return exists;
	}

	public ArrayList<Player> getRecentPlayers(String settingType){
		ArrayList<Player> recentPlayers = new ArrayList<>();
		String selection = "sport_type =?";

		// Newest five rows for this sport type, ordered by id descending.
		Cursor c = mDb.query("recent_players", null, selection
				, new String[]{settingType}, null, null, "id DESC", "5");

		if (c != null) {
			Log.d(TAG, DatabaseUtils.dumpCursorToString(c));
		}

		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("player_id"));
			String name = c.getString(c.getColumnIndex("player_name"));
			String position = c.getString(c.getColumnIndex("player_position"));
			Player player = new Player(id, name, position);
			player.setRecent(true);
			recentPlayers.add(player);
		}
		c.close();
		return recentPlayers;
	}

	public static PlayerLineDatabaseAdapter getInstance()
	{
		if(null==instance)
			instance = new PlayerLineDatabaseAdapter(mCtx.getApplicationContext());
		return instance;
	}

	public boolean isNewsItemRead(String newsItemId)
	{
		Cursor c = null;
		boolean result = false;
		try {
			String sql = "SELECT COUNT(_id) as RecordCount FROM read_news_items where itemid=?";
			c=mDb.rawQuery(sql, new String[]{newsItemId});

			// COUNT returns one row even when nothing matches, so the count value decides, not the
			// row count. On any exception the method returns false and still closes the cursor.
			if(c.getCount()>0 && c.moveToFirst()){
				int columnIndex = c.getColumnIndex("RecordCount");
				int count = c.getInt(columnIndex);
				if(count>0)result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(c!=null && !c.isClosed())
				c.close();
		}
		return result;
	}
}
