package com.zendesk.sdk.feedback;

/**
 * Stand-in for the Zendesk SDK's contact configuration: not the real library, which is not served.
 */
public interface ZendeskFeedbackConfiguration {
}
