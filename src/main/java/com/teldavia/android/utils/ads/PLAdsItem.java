package com.teldavia.android.utils.ads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app's own ("internal") ad, read by Gson from the ads blocks of news, news items, comments
 * and player profiles. Colours are "#rrggbb" strings or null; target "external" opens the url
 * outside the app.
 */
public class PLAdsItem implements Serializable {
    private String id;
    private String title;
    private String description;
    private String image;
    private String url;
    private String cta;
    private String source;
    private String target;
    private String bg_color;
    @SerializedName("text_primary_color")
    private String textPrimaryColor;
    @SerializedName("text_secondary_color")
    private String textSecondaryColor;
    @SerializedName("text_cta_color")
    private String textCtaColor;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getCta() {
        return cta;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getBg_color() {
        return bg_color;
    }

    public String getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public String getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public String getTextCtaColor() {
        return textCtaColor;
    }
}
