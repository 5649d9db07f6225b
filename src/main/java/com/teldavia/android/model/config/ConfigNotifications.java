/*
 * Notification prompt settings from the app config: an hour interval, the prompt's call-to-action
 * text, and whether to submit the push token on launch.
 */
package com.teldavia.android.model.config;

import com.google.gson.annotations.SerializedName;

public class ConfigNotifications {

    /**
     * Binding needs this exact key spelling; a different key leaves the interval at 0.
     */
    @SerializedName("promt_every_x_hours")
    private int promptEveryXHours;

    @SerializedName("prompt_cta")
    private String promptCta;

    @SerializedName("submit_push_token_on_launch")
    private boolean submitPushTokenOnLaunch;

    public ConfigNotifications(int promptEveryXHours, String promptCta, boolean submitPushTokenOnLaunch) {
        this.promptEveryXHours = promptEveryXHours;
        this.promptCta = promptCta;
        this.submitPushTokenOnLaunch = submitPushTokenOnLaunch;
    }

    public int getPromptEveryXHours() {
        return promptEveryXHours;
    }

    public String getPromptCta() {
        return promptCta;
    }

    public boolean isSubmitPushTokenOnLaunch() {
        return submitPushTokenOnLaunch;
    }
}
