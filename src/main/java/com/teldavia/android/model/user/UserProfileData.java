/*
 * Gson model of a player's profile data: team, position, statistics, biography and links, keyed by
 * the short JSON names in the annotations. The two ad fields carry no annotation and are read and
 * written through their getters and setters.
 */
package com.teldavia.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.teldavia.android.model.NewsItemStatistics;
import com.teldavia.android.model.comments.Ads;
import com.teldavia.android.utils.ads.AdsType;

/**
 * Model class for data block of user profile response
 */

public class UserProfileData {


    @SerializedName("pname")
    public String playerName;

    @SerializedName("pid")
    public String playerId;

    @SerializedName("team")
    public String team;

    @SerializedName("position")
    public String position;

    @SerializedName("statistics")
    public NewsItemStatistics statistics;

    @SerializedName("active")
    public String active;

    private Ads mAds;

    private AdsType adsType;

    @SerializedName("duration")
    public String duration;

    @SerializedName("jersey_num")
    public String jerseyNum;

    @SerializedName("experience")
    public String experience;

    @SerializedName("birth_date")
    public String birthDate;

    @SerializedName("college")
    public String college;

    @SerializedName("news_c")
    public String newsC;

    @SerializedName("comments_c")
    public String commentsC;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("position_id")
    public String positionId;

    @SerializedName("htwt")
    public String htwt;

    /**
     * Stored as a string, so Gson turns a JSON true into the text "true".
     */
    @SerializedName("is_favorite")
    public String isFavorite;

    @SerializedName("status")
    public String status;

    @SerializedName("twitter")
    public String twitter;

    @SerializedName("stats")
    public String statsUrl;

    @SerializedName("gnews")
    public String googleNews;

    @SerializedName("ytube")
    public String youtubeUrl;

    @SerializedName("tumblr")
    public String tumblr;

    @SerializedName("blog")
    public String blog;

    @SerializedName("wikibio")
    public String wikipediaBiography;

    @SerializedName("sport")
    public String sport;

    /**
     * A primitive boolean, so a missing "notifications" key leaves it false.
     */
    @SerializedName("notifications")
    public boolean notifications;

    public AdsType getAdsType() {
        return adsType;
    }

    public void setAdsType(AdsType mAdsType) {
        this.adsType = mAdsType;
    }

    public Ads getAds() {
        return mAds;
    }

    public void setAds(Ads mAds) {
        this.mAds = mAds;
    }
}
