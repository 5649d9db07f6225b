package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;

/**
 * Stand-in for the Zendesk SDK's settings: not the real library, which is not served. No contact
 * configuration is set.
 */
public enum ZendeskConfig {
    INSTANCE;

    public ZendeskFeedbackConfiguration getContactConfiguration() {
        return null;
    }
}
