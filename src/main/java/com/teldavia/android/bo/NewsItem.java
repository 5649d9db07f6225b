/*
 * Represents one news entry that is built from a server JSON payload, passed between Android
 * components as a Parcelable, and checked or recorded as read through PlayerLineDatabaseAdapter.
 * getNewsListFromJson walks the data.newslist array and hands each element to getNewsItemFromJson.
 * isNewsItemRead and Save each open an adapter on the application context, make one call and close
 * it in a finally block. UpdateReadStatus goes through Save.
 */
package com.teldavia.android.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.model.CommentsPagination;
import com.teldavia.android.model.NewsItemStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends FeedItem implements Parcelable {
	private static final String TAG = NewsItem.class.getSimpleName();
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NEWS_ITEM_ID = "itemid";

	public static final String SQL_TABLE_NAME = "read_news_items";
	/**
	 * Builds a table with an integer row key and a text itemid column, so read items are stored by
	 * their string id.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + SQL_TABLE_NAME + " (" + KEY_ROWID
			+ " INTEGER PRIMARY KEY,"
			+ KEY_NEWS_ITEM_ID + " TEXT "
			+ ");";

	public String DetailsUrl;
	public long Id;
	public String Time;
	public String Time_Pst;
	public boolean IsFavorite;
	public String Title;
	public String Details;
	public String ImageUrl;
	public String Source;
	public String Sms_text;
	public String Hash_url;

	public boolean IsRead = false;

	@SerializedName("statistics")
	public NewsItemStatistics statistics;

	@SerializedName("comments_pagination")
	public CommentsPagination commentsPagination;

	public List<PlayerCommentItem> comments;

	/**
	 * Starts with an empty comments list so callers can add to it without a null check.
	 */
	public NewsItem() {
		super();
		comments = new ArrayList<PlayerCommentItem>();
	}

	/**
	 * Looks the item up by its string ID, not the numeric Id. Any exception from opening or
	 * querying is swallowed, and the method returns false. The adapter is closed whenever it was
	 * opened.
	 */
	public boolean isNewsItemRead(Context context) {
		boolean isRead = false;
		PlayerLineDatabaseAdapter mDbHelper = null;
		try {
			mDbHelper = new PlayerLineDatabaseAdapter(context.getApplicationContext()).open();
			isRead = mDbHelper.isNewsItemRead(this.ID);
		} catch (Exception ex) {
			isRead = false;
		} finally {
			if (mDbHelper != null)
				mDbHelper.close();
			return isRead;
		}
	}

	/**
	 * Skips the database when IsRead is already true and returns false. Otherwise it returns
	 * Save's result. IsRead itself is not changed here.
	 */
	public boolean UpdateReadStatus(Context context) {
		if (IsRead)
			return false;
		else
			return Save(context);
	}

	/**
	 * Returns true only when saveNewsItem completes without throwing.
	 */
	public boolean Save(Context context) {
		boolean isSaved = false;
		PlayerLineDatabaseAdapter mDbHelper = null;
		try {
			mDbHelper = new PlayerLineDatabaseAdapter(context.getApplicationContext()).open();
			mDbHelper.saveNewsItem(this);
			isSaved = true;
		} catch (Exception ex) {
			isSaved = false;
		} finally {
			if (mDbHelper != null)
				mDbHelper.close();
			return isSaved;
		}
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, with booleans stored as 1 or 0.
	 * Sms_text, Hash_url, statistics, commentsPagination and comments are not carried. comments is
	 * left null because this constructor does not run the no-argument one.
	 */
	public NewsItem(Parcel in) {
		Type = in.readInt();
		ID = in.readString();
		ItemID = in.readString();
		Name = in.readString();
		DetailsUrl = in.readString();
		Position = in.readString();
		isMoreItem = in.readInt() == 1;
		Id = in.readLong();
		Time = in.readString();
		Time_Pst = in.readString();
		IsFavorite = in.readInt() == 1;
		Title = in.readString();
		Details = in.readString();
		ImageUrl = in.readString();
		Source = in.readString();
		IsRead = in.readInt() == 1;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Type);
		dest.writeString(ID);
		dest.writeString(ItemID);
		dest.writeString(Name);
		dest.writeString(DetailsUrl);
		dest.writeString(Position);
		dest.writeInt(isMoreItem ? 1 : 0);
		dest.writeLong(Id);
		dest.writeString(Time);
		dest.writeString(Time_Pst);
		dest.writeInt(IsFavorite ? 1 : 0);
		dest.writeString(Title);
		dest.writeString(Details);
		dest.writeString(ImageUrl);
		dest.writeString(Source);
		dest.writeInt(IsRead ? 1 : 0);
	}

	/**
	 * Android uses this factory to rebuild NewsItem objects and arrays from a parcel.
	 */
	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	/**
	 * Returns an empty list when newslist is empty. If data, newslist or any required item key is
	 * missing, the JSONException is caught and null is returned instead of a partial list.
	 */
	public static ArrayList<NewsItem> getNewsListFromJson(JSONObject jObject) throws JSONException {
		JSONArray jArray;
		ArrayList<NewsItem> newsList = null;

		try {
			newsList = new ArrayList<NewsItem>();
			JSONObject dataObj = jObject.getJSONObject("data");
			Log.d(TAG, "NewsItem: " +dataObj.toString());
			jArray = dataObj.getJSONArray("newslist");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject itemObj = jArray.getJSONObject(i);
				NewsItem newsItem = getNewsItemFromJson(itemObj);
				newsList.add(newsItem);
			}
		} catch (JSONException e) {
			newsList = null;
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * Reads the required keys with getString, which throws JSONException if a key is absent.
	 */
	public static NewsItem getNewsItemFromJson(JSONObject itemObj) throws JSONException {
		NewsItem newsItem = new NewsItem();
		// A non-numeric id such as "abc" throws NumberFormatException. The list parser's
		// JSONException handler does not catch it.
		newsItem.Id = Long.valueOf(itemObj.getString("id"));
		newsItem.ID = itemObj.getString("id");
		newsItem.ItemID = itemObj.getString("pid");
		newsItem.Name = itemObj.getString("pname");
		// The isNull checks leave these optional fields null when the key is absent or holds JSON
		// null.
		if (!itemObj.isNull("details_url"))
			newsItem.DetailsUrl = itemObj.getString("details_url");
		newsItem.Title = itemObj.getString("title");
		newsItem.Time = itemObj.getString("time");
		newsItem.Time_Pst = itemObj.getString("time_pst");
		// Only "true", in any letter case, gives true; "1" or "yes" give false.
		newsItem.IsFavorite = Boolean.parseBoolean(itemObj.getString("is_favorite"));
		newsItem.Position = itemObj.getString("position");
		newsItem.Details = itemObj.getString("details");
		newsItem.Source = itemObj.getString("source");
		if (!itemObj.isNull("image_url"))
			newsItem.ImageUrl = itemObj.getString("image_url");

		newsItem.ImageUrl = itemObj.getString("player_image_url");
		if (!itemObj.isNull("sms_text"))
			newsItem.Sms_text = itemObj.getString("sms_text");
		if (!itemObj.isNull("hash_url"))
			newsItem.Hash_url = itemObj.getString("hash_url");

		return newsItem;
	}
}
