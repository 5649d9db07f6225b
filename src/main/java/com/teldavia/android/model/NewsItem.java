/*
 * Holds one news entry for a player feed. It is filled either by Gson through the serialized names
 * or by hand from a JSON "newslist" response, where each parsed entry is a NewsListItem. It
 * remembers which items the user has read by storing them through PlayerLineDatabaseAdapter in the
 * table the SQL constants describe, opening and closing the adapter on each call. It also carries
 * ad placement flags and comment data for screens, and can be parcelled, though only a subset of
 * its fields crosses the parcel.
 */
package com.teldavia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.db.PlayerLineDatabaseAdapter;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.model.comments.CommentUser;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends FeedItem implements Parcelable {
	/**
	 * String constants are compile-time constants and get inlined, so using SQL_TABLE_NAME before
	 * its declaration still yields the full table name. Each row pairs an integer row id with the
	 * news item id stored as text.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + NewsItem.SQL_TABLE_NAME + " (" + NewsItem.KEY_ROWID + " INTEGER PRIMARY KEY," + NewsItem.KEY_NEWS_ITEM_ID + " TEXT );";
	public static final String SQL_TABLE_NAME = "read_news_items";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NEWS_ITEM_ID = "itemid";
	private static final String TAG = NewsItem.class.getSimpleName();
	/**
	 * Numeric copy of the string ID; getNewsItemFromJson fills both from the same "id" value, so
	 * "42" gives Id 42 and ID "42".
	 */
	public long Id;
	/**
	 * In-memory read flag; it is parcelled, but isNewsItemRead does not set it from the database.
	 */
	public boolean isRead = false;

	@SerializedName("image_url") public String imageUrl;
	@SerializedName("title") public String title;
	@SerializedName("details") public String details;
	@SerializedName("source") public String source;

	@SerializedName("source_logo") public String sourceLogo;
	@SerializedName("time") public String time;
	@SerializedName("time_pst") public String timePst;
	@SerializedName("comments") public ArrayList<CommentItem> comments;
    @SerializedName("current_member_vote") private int currentMemberVote;

    @SerializedName("comments_pagination") public CommentsPagination commentsPagination;
    @SerializedName("id") private String jumbotronId;
	/**
	 * Kept as the raw server string; isFavorite() turns it into a boolean.
	 */
	@SerializedName("is_favorite") private String isFavorite;
	@SerializedName("sms_text") public String smsText;
	@SerializedName("hash_url") public String hashUrl;
	@SerializedName("web_twitter_url") public String webTwitterUrl;
	@SerializedName("source_url") public String sourceUrl;
	@SerializedName("notifications") private boolean notifications;
	@SerializedName("statistics") public NewsItemStatistics statistics;
	@SerializedName("web_email_text") public String webEmailText;

	public ArrayList<Integer> flurryAdsIndex = new ArrayList<>();
	public ArrayList<Integer> moPubAdsIndex = new ArrayList<>();
	public HashMap<Integer, PLAdsItem> internalAdItems = new HashMap<>();
	private PLAdsItem mPlAdsItem;
	private boolean isNeedLoadAds;

	private boolean showAdAboveCommentField = false;
	private boolean showMoPubAdAboveCommentField = false;
	private ArrayList<CommentUser> mCommentUsers;

	/**
	 * Only this constructor creates an empty comments list; the Parcel constructor leaves comments
	 * null.
	 */
	public NewsItem() {
		this.comments = new ArrayList<>();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side without
	 * the other shifts every later value. Fields that are not written, such as comments,
	 * sourceLogo and the ad state, keep their defaults.
	 */
	public NewsItem(Parcel in) {
		this.Type = in.readInt();
		this.ID = in.readString();
		this.ItemID = in.readString();
		this.Name = in.readString();
		this.DetailsUrl = in.readString();
		this.Position = in.readString();
		this.isMoreItem = in.readInt() == 1 ? true : false;
		
		this.Id = in.readLong();
		this.time = in.readString();
		this.timePst = in.readString();
		// The favorite flag travels as 1 or 0 and is stored back as the string "true" or "false".
		this.setFavorite(String.valueOf(in.readInt() == 1 ? true : false));
		this.title = in.readString();
		this.details = in.readString();
		this.imageUrl = in.readString();
		this.source = in.readString();
		this.isRead = in.readInt() == 1 ? true : false;
	}

	/**
	 * Check is news item marked as read.
	 */
	public boolean isNewsItemRead(Context context) {
		PlayerLineDatabaseAdapter dbAdapter = null;
		boolean itemRead = false;
		// Looks the item up by the string ID, not the numeric Id. Any exception, including a
		// failed open, reports the item as unread, and the finally block still closes an adapter
		// that was opened.
		try {
			dbAdapter = (new PlayerLineDatabaseAdapter(context.getApplicationContext())).open();

			itemRead = dbAdapter.isNewsItemRead(this.ID);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}

		return itemRead;
	}

	/**
	 * Save status of read/unread for news item.
	 * 
	 * @param context
	 *            A application context.
	 * @return <code>true</code> if news item has been successfully updated,
	 *         <code>false</code> otherwise.
	 */
	public boolean updateReadStatus(Context context) {
		// An item already flagged read in memory is not written again and returns false, the same
		// result as a failed save.
		if (this.isRead) {
			return false;
		}
		return this.save(context);
	}

	/**
	 * Writes this item through saveNewsItem and returns true once that call finishes without an
	 * exception; an opened adapter is closed in every case.
	 */
	public boolean save(Context context) {
		PlayerLineDatabaseAdapter dbAdapter = null;

		try {
			dbAdapter = (new PlayerLineDatabaseAdapter(context.getApplicationContext())).open();
			dbAdapter.saveNewsItem(this);
		} catch (Exception e) {
			return false;
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
		return true;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must mirror the Parcel constructor: the seven FeedItem fields first, then
	 * Id, both times, favorite, title, details, imageUrl, source and the read flag.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.Type);
		out.writeString(this.ID);
		out.writeString(this.ItemID);
		out.writeString(this.Name);
		out.writeString(this.DetailsUrl);
		out.writeString(this.Position);
		out.writeInt(this.isMoreItem ? 1 : 0);
		
		out.writeLong(this.Id);
		out.writeString(this.time);
		out.writeString(this.timePst);
		out.writeInt(this.isFavorite() ? 1 : 0);
		out.writeString(this.title);
		out.writeString(this.details);
		out.writeString(this.imageUrl);
		out.writeString(this.source);
		out.writeInt(this.isRead ? 1 : 0);
	}

	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};


	/**
	 * Expects the list under data.newslist. A missing key or a failing entry stops the loop, and
	 * the JSONException is printed. The items parsed before the failure are returned, so the
	 * result may be empty or partial but is never null.
	 */
	public static ArrayList<NewsListItem> getNewsListFromJson(JSONObject result) throws JSONException {
		ArrayList<NewsListItem> newsList = new ArrayList<>();
		NewsListItem newsItem = null;

		/** News content inside "data" object. */
		try {
			JSONObject jsonObject = result.getJSONObject("data");

			Log.d(TAG, "NewsItem: " + jsonObject.toString());
			JSONArray jsonNewsList = jsonObject.getJSONArray("newslist");

			for (int i = 0; i < jsonNewsList.length(); i++) {
				newsItem = NewsItem.getNewsItemFromJson(jsonNewsList.getJSONObject(i));
				newsList.add(newsItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsList;
	}


	/**
	 * Keys read with getString are required and throw JSONException when absent. Keys checked with
	 * isNull are optional and stay null when they are missing or JSON null. A non-numeric "id"
	 * makes Long.valueOf throw NumberFormatException, which the list parser's handler does not
	 * catch.
	 */
	public static NewsListItem getNewsItemFromJson(JSONObject json) throws JSONException {
		NewsListItem item = new NewsListItem();

		item.Id = Long.valueOf(json.getString("id"));

		Log.d(TAG, "NewsItemID: " + json.getString("id"));
		
		item.ID = json.getString("id");
		item.ItemID = json.getString("pid");
		item.Name = json.getString("pname");
		if (!json.isNull("details_url")) {
			item.DetailsUrl = json.getString("details_url");
		}
		
		item.title = json.getString("title");
		item.time = json.getString("time");
		item.timePst = json.getString("time_pst");
		// Any text other than a case-insensitive "true" later reads as not favorite.
		item.setFavorite(json.getString("is_favorite"));
		item.Position = json.getString("position");
		item.details = json.getString("details");
		item.source = json.getString("source");
		if (!json.isNull("source_logo")) {
			item.sourceLogo = json.getString("source_logo");
		}
		if (!json.isNull("image_url")) {
			item.imageUrl = json.getString("image_url");
		}
		
		// The player image replaces the news image
		item.imageUrl = json.getString("player_image_url");
		
		if (!json.isNull("sms_text")) {
			item.smsText = json.getString("sms_text");
		}

		if (!json.isNull("hash_url")) {
			item.hashUrl = json.getString("hash_url");
		}
        // The vote stays 0 when the key is absent or null.
        if (!json.isNull("current_member_vote")) {
            item.setCurrentMemberVote(json.getInt("current_member_vote"));
        }

		return item;
	}

	public void setFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * Null counts as false. parseBoolean ignores case, so "True" gives true and "1" gives false.
	 */
	public boolean isFavorite() {
		if(isFavorite == null) {
			return false;
		}
		return Boolean.parseBoolean(isFavorite.toLowerCase());
	}

    /**
     * NewsListItem overrides this pair with its own field.
     */
    public void setPlAdsItem(PLAdsItem adsItem) {
        mPlAdsItem = adsItem;
    }

    public PLAdsItem getPlAdsItem() {
        return mPlAdsItem;
    }

    public boolean isNeedLoadAds() {
        return isNeedLoadAds;
    }

    public void setNeedLoadAds(boolean needLoadAds) {
        isNeedLoadAds = needLoadAds;
    }

    public boolean isShowAdAboveCommentField() {
        return showAdAboveCommentField;
    }

    public void setShowAdAboveCommentField(boolean showAdAboveCommentField) {
        this.showAdAboveCommentField = showAdAboveCommentField;
    }

    public boolean isShowMoPubAdAboveCommentField() {
        return showMoPubAdAboveCommentField;
    }

    public void setShowMoPubAdAboveCommentField(boolean showMoPubAdAboveCommentField) {
        this.showMoPubAdAboveCommentField = showMoPubAdAboveCommentField;
    }

	public boolean isNotifications() {
		return notifications;
	}

	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}

	public String getJumbotronId() {
		return jumbotronId;
	}

	public void setJumbotronId(String jumbotronId) {
		this.jumbotronId = jumbotronId;
	}

    public ArrayList<CommentUser> getCommentUsers() {
        return mCommentUsers;
    }

    public void setCommentUsers(ArrayList<CommentUser> commentUsers) {
        this.mCommentUsers = commentUsers;
    }

    public void setCurrentMemberVote(int currentMemberVote) {
        this.currentMemberVote = currentMemberVote;
    }

    public int getCurrentMemberVote() {
        return currentMemberVote;
    }

	public String getWebTwitterUrl() {
		return webTwitterUrl;
	}

	public void setWebTwitterUrl(String webTwitterUrl) {
		this.webTwitterUrl = webTwitterUrl;
	}
}
