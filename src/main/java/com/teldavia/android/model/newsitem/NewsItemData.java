/*
 * One news item about a player, read from JSON and marked Serializable. It carries player fields,
 * title, images, times, body text, source, share texts, ads, statistics, and a page of comments
 * with their pagination. After loading, callers also set client-side state on it: a read flag, an
 * ad-loading flag, a page ad with its placement, a map of internal ads, and a details URL. Every
 * JSON field also has a public setter, so an item can be built or patched without JSON.
 */
package com.teldavia.android.model.newsitem;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.CommentsPagination;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.model.comments.CommentItem;
import com.teldavia.android.utils.ads.PLAdsItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsItemData implements Serializable{
    @SerializedName("pid")
    private String playerId;
    @SerializedName("newsitem_id")
    private String newsItemId;
    @SerializedName("pname")
    private String playerName;
    @SerializedName("position")
    private String playerPosition;
    @SerializedName("title")
    private String newsItemTitle;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_url_rel")
    private String imageUrlRel;
    /**
     * Both times stay as unparsed strings from "time" and "time_pst".
     */
    @SerializedName("time")
    private String time;
    @SerializedName("time_pst")
    private String timePst;
    /**
     * Kept as the raw JSON string. isFavorite() converts it, and the two setIsFavorite overloads
     * write it.
     */
    @SerializedName("is_favorite")
    private String isFavorite;
    @SerializedName("notifications")
    private boolean notifications;
    @SerializedName("details")
    private String details;
    @SerializedName("analysis")
    private String analysis;
    @SerializedName("source")
    private String source;
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("hash_url")
    private String hashUrl;
    @SerializedName("web_email_subject")
    private String webEmailSubject;
    @SerializedName("web_email_text")
    private String webEmailText;
    @SerializedName("web_twitter_text")
    private String webTwitterText;
    @SerializedName("web_twitter_url")
    private String webTwitterUrl;
    @SerializedName("sms_subject")
    private String smsSubject;
    @SerializedName("sms_text")
    private String smsText;
    @SerializedName("share_text")
    private String shareText;
    @SerializedName("ads")
    private Ads ads;
    @SerializedName("statistics")
    private NewsItemStatistics statistics;
    /**
     * Pagination info and the comment list arrive in the same response and are null if absent.
     */
    @SerializedName("comments_pagination")
    private CommentsPagination commentsPagination;
    @SerializedName("comments")
    private ArrayList<CommentItem> comments;

    // separate variables
    public boolean isRead = false;

    /**
     * Has no JSON key; it starts false and changes only through setNeedLoadAds.
     */
    private boolean isNeedLoadAds;

    /**
     * Either setPlAdsItem or setmPlAdsItem can set it, since both assign this field.
     */
    private PLAdsItem mPlAdsItem; // for page ad

    /**
     * Gson uses the implicit no-arg constructor, so this initializer runs and the flag starts
     * false even after parsing.
     */
    private boolean showAdAboveCommentField = false; // show page ad above the comments field in the Comments section

    /**
     * Starts as an empty map rather than null, so callers can add entries at once.
     * setInternalAdItems can replace it with another map or with null.
     */
    private HashMap<Integer, PLAdsItem> internalAdItems = new HashMap<>(); // for internal ads

    /**
     * Has no JSON key; it stays null until setDetailsUrl is called.
     */
    private String detailsUrl;

    public String getPlayerId() {
        return playerId;
    }

    public String getNewsItemId() {
        return newsItemId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public String getNewsItemTitle() {
        return newsItemTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlRel() {
        return imageUrlRel;
    }

    public String getTime() {
        return time;
    }

    public String getTimePst() {
        return timePst;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Null, "1" or "yes" all
     * give false.
     */
    public boolean isFavorite() {
        return Boolean.parseBoolean(isFavorite);
    }

    /**
     * Stores "true" or "false", which isFavorite() reads back unchanged.
     */
    public void setIsFavorite(boolean favorite) {
        isFavorite = String.valueOf(favorite);
    }

    public boolean isNotifications() {
        return notifications;
    }

    public String getDetails() {
        return details;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getHashUrl() {
        return hashUrl;
    }

    public String getWebEmailSubject() {
        return webEmailSubject;
    }

    public String getWebEmailText() {
        return webEmailText;
    }

    public String getWebTwitterText() {
        return webTwitterText;
    }

    public String getWebTwitterUrl() {
        return webTwitterUrl;
    }

    public String getSmsSubject() {
        return smsSubject;
    }

    public String getSmsText() {
        return smsText;
    }

    public String getShareText() {
        return shareText;
    }

    public Ads getAds() {
        return ads;
    }

    public NewsItemStatistics getStatistics() {
        return statistics;
    }

    public CommentsPagination getCommentsPagination() {
        return commentsPagination;
    }

    public ArrayList<CommentItem> getComments() {
        // Returns the stored list, so edits by a caller change this item's comments.
        return comments;
    }

    public void setPlAdsItem (PLAdsItem plAdsItem) {
        mPlAdsItem = plAdsItem;
    }

    public PLAdsItem getPlAdsItem () {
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

    public HashMap<Integer, PLAdsItem> getInternalAdItems() {
        // Returns the live map, so a caller's put or remove changes this item's internal ads.
        return internalAdItems;
    }

    public void setInternalAdItems(HashMap<Integer, PLAdsItem> internalAdItems) {
        this.internalAdItems = internalAdItems;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setNewsItemId(String newsItemId) {
        this.newsItemId = newsItemId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerPosition(String playerPosition) {
        this.playerPosition = playerPosition;
    }

    public void setNewsItemTitle(String newsItemTitle) {
        this.newsItemTitle = newsItemTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlRel(String imageUrlRel) {
        this.imageUrlRel = imageUrlRel;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimePst(String timePst) {
        this.timePst = timePst;
    }

    /**
     * Stores the string as given, so a value such as "1" later reads as not favorite.
     */
    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setHashUrl(String hashUrl) {
        this.hashUrl = hashUrl;
    }

    public void setWebEmailSubject(String webEmailSubject) {
        this.webEmailSubject = webEmailSubject;
    }

    public void setWebEmailText(String webEmailText) {
        this.webEmailText = webEmailText;
    }

    public void setWebTwitterText(String webTwitterText) {
        this.webTwitterText = webTwitterText;
    }

    public void setWebTwitterUrl(String webTwitterUrl) {
        this.webTwitterUrl = webTwitterUrl;
    }

    public void setSmsSubject(String smsSubject) {
        this.smsSubject = smsSubject;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public void setStatistics(NewsItemStatistics statistics) {
        this.statistics = statistics;
    }

    public void setCommentsPagination(CommentsPagination commentsPagination) {
        this.commentsPagination = commentsPagination;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * Has the same effect as setPlAdsItem.
     */
    public void setmPlAdsItem(PLAdsItem mPlAdsItem) {
        this.mPlAdsItem = mPlAdsItem;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
}
