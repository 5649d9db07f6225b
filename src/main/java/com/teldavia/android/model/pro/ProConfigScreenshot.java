/*
 * Pairs the thumbnail and full-size image URLs of one pro screenshot.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

public class ProConfigScreenshot {

    /**
     * Only the annotation ties this field to "thumbnail_url", so the Java field can be renamed
     * freely but the key must match the JSON.
     */
    @SerializedName("thumbnail_url")
    private String thumbnailUr;
    @SerializedName("full_url")
    private String fullUrl;

    public ProConfigScreenshot(String thumbnailUr, String fullUrl) {
        this.thumbnailUr = thumbnailUr;
        this.fullUrl = fullUrl;
    }


    public String getThumbnailUr() {
        return thumbnailUr;
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
