/*
 * Carries the texts, labels and screenshots for the pro membership screens. An instance is either
 * parsed by Gson through the empty constructor, built fully through the thirteen-argument
 * constructor, or created empty and filled with built-in text by initWithDefaults. The fields have
 * no setters, so after construction they change only through initWithDefaults.
 */
package com.teldavia.android.model.pro;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProConfigContent {

    @SerializedName("message_pro_cta")
    private String messageProCta;
    @SerializedName("message_pro_required")
    private String messageProRequired;
    @SerializedName("message_pro_expired")
    private String messageProExpired;
    @SerializedName("message_pro_share_default")
    private String messageProShareDefault;

    @SerializedName("message_notifications_view")
    private String messageNotificationsView;

    @SerializedName("share_label")
    private String shareLabel;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("share_text")
    private String shareText;

    @SerializedName("subscribe_label")
    private String subscribeLabel;
    @SerializedName("subscribe_monthly_label")
    private String subscribeMonthlyLabel;
    @SerializedName("subscribe_yearly_label")
    private String subscribeYearlyLabel;
    @SerializedName("restore_label")
    private String restoreLabel;

    @SerializedName("screenshots")
    private ArrayList<ProConfigScreenshot> screenshots;


    /**
     * The first twelve arguments are strings in field order and only the last is a list, so a
     * shifted argument compiles silently.
     */
    public ProConfigContent(String messageProCta, String messageProRequired, String messageProExpired,
                            String messageProShareDefault, String messageNotificationsView,
                            String shareLabel, String shareUrl, String shareText,
                            String subscribeLabel, String subscribeMonthlyLabel, String subscribeYearlyLabel,
                            String restoreLabel, ArrayList<ProConfigScreenshot> screenshots) {
        this.messageProCta = messageProCta;
        this.messageProRequired = messageProRequired;
        this.messageProExpired = messageProExpired;
        this.messageProShareDefault = messageProShareDefault;
        this.messageNotificationsView = messageNotificationsView;
        this.shareLabel = shareLabel;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.subscribeLabel = subscribeLabel;
        this.subscribeMonthlyLabel = subscribeMonthlyLabel;
        this.subscribeYearlyLabel = subscribeYearlyLabel;
        this.restoreLabel = restoreLabel;
        this.screenshots = screenshots;
    }

    /**
     * Leaves every field null; Gson fills them, or initWithDefaults supplies fallback text.
     */
    public ProConfigContent() {}



    /**
     * Overwrites ten of the twelve text fields unconditionally, so calling it after parsing
     * replaces server text. It does not touch messageProCta or screenshots, which keep their
     * earlier values, null for a fresh instance.
     */
    public void initWithDefaults() {
        messageProRequired = "You need to be a Playerline Pro member to use this functionality.";
        // The source's double backslashes yield a literal backslash, so messageProExpired and
        // subscribeLabel hold backslash-n and backslash-slash rather than a newline or a plain slash.
        messageProExpired = "It looks like it's time to renew your Playerline Pro membership\\n(expired on 06\\/01\\/19).\\n\\nJust go to 'My Membership' to renew ;)";
        // Same text as shareText, with the share URL appended at the end; a change to the URL must
        // be made here, in shareUrl and in shareText.
        messageProShareDefault = "If you play fantasy sports and don't know about Playerline yet, definitely check it out: http://short.example/r/news?1";
        messageNotificationsView = "Notifications can be turned on and off on the following screen.";
        shareLabel = "Share Now!";
        shareUrl = "http://short.example/r/news?1";
        shareText = "If you play fantasy sports and don't know about Playerline yet, definitely check it out: http://short.example/r/news?1";
        // The asterisks and the %price% token are stored as written; nothing in this class
        // replaces or interprets them.
        subscribeLabel = "*Subscribe* at %price% \\/ month";
        subscribeMonthlyLabel = "*Subscribe* (%price% billed monthly)";
        subscribeYearlyLabel = "*Subscribe* (%price% billed yearly)";
        restoreLabel = "*Restore* subscription";
    }



    public String getMessageProCta() {
        return messageProCta;
    }

    public String getMessageProRequired() {
        return messageProRequired;
    }

    public String getMessageProExpired() {
        return messageProExpired;
    }

    public String getMessageProShareDefault() {
        return messageProShareDefault;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareLabel() {
        return shareLabel;
    }

    public String getMessageNotificationsView() {
        return messageNotificationsView;
    }

    public ArrayList<ProConfigScreenshot> getScreenshots() {
        return screenshots;
    }

    public String getSubscribeLabel() {
        return subscribeLabel;
    }

    public String getSubscribeMonthlyLabel() {
        return subscribeMonthlyLabel;
    }

    public String getSubscribeYearlyLabel() {
        return subscribeYearlyLabel;
    }

    public String getRestoreLabel() {
        return restoreLabel;
    }
}
