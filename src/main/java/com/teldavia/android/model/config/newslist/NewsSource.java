/*
 * A news source option with an internal name, display name, icon and pro-only flag, plus a local
 * checked state. Equality and hashing use only sourceName, so two sources with the same name match
 * even if their display names or checked states differ.
 */
package com.teldavia.android.model.config.newslist;

import com.google.gson.annotations.SerializedName;

public class NewsSource{

    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("icon")
    private String sourceIcon;
    @SerializedName("pro_only")
    private boolean proOnly;
    /**
     * This field has no JSON key and the constructor does not set it. It starts false and changes
     * only through setChecked.
     */
    private boolean isChecked;

    /**
     * Leaves proOnly false, since only JSON reading fills "pro_only".
     */
    public NewsSource(String sourceName, String displayName, String sourceIcon) {
        this.sourceName = sourceName;
        this.displayName = displayName;
        this.sourceIcon = sourceIcon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    public boolean isProOnly() {
        return proOnly;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof NewsSource)) return false;

        NewsSource source = (NewsSource) obj;
        if (getSourceName() == null)
            return (source.getSourceName() == null);

        return getSourceName().equals(source.getSourceName());
    }

    @Override
    public int hashCode() {
        return getSourceName() == null ? 0 : getSourceName().hashCode();
    }
}
