/*
 * Gson target for one news entry: each public field takes the JSON value under its @SerializedName
 * key, so renaming a field leaves parsing unchanged while changing a key string breaks it.
 */
package com.teldavia.android.model.news;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.CommentItem;

import java.util.ArrayList;

public class NewsItemData {
    @SerializedName("pid")
    public String id;

    @SerializedName("position")
    public String position;

    @SerializedName("pname")
    public String playerName;

    @SerializedName("source_url")
    public String sourceUrl;

    @SerializedName("hash_url")
    public String hashUrl;

    @SerializedName("web_twitter_text")
    public String webTwitterText;

    @SerializedName("web_email_text")
    public String webEmailText;

    @SerializedName("web_twitter_url")
    public String webTwitterUrl;

    @SerializedName("web_email_subject")
    public String webEmailSubject;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_url_rel")
    public String imageUrlRel;

    @SerializedName("title")
    public String title;

    @SerializedName("analysis")
    public String analysis;

    @SerializedName("newsitem_id")
    public String newsItemId;

    /**
     * Both time and time_pst stay as raw strings; nothing here parses or converts them.
     */
    @SerializedName("time")
    public String time;

    @SerializedName("time_pst")
    public String timePst;

    @SerializedName("share_text")
    public String shareText;

    @SerializedName("statistics")
    public NewsItemStatistics statistics;

    /**
     * Nested comment objects deserialize into CommentItem entries; a response without this key
     * leaves the list null.
     */
    @SerializedName("comments")
    public ArrayList<CommentItem> comments;

    @SerializedName("sms_text")
    public String smsText;

    @SerializedName("sms_subject")
    public String smsSubject;

    /**
     * Kept as a String rather than a boolean, so callers compare its text themselves.
     */
    @SerializedName("is_favorite")
    public String isFavorite;
}
