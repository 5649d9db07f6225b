package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Stand-in for the Zendesk SDK's request service: not the real library, which is not served. Only
 * its submission callbacks.
 */
public class ZendeskRequestService {

    public interface SubmissionListener {
        void onSubmissionStarted();

        void onSubmissionCompleted();

        void onSubmissionCancel();

        void onSubmissionError(ErrorResponse errorResponse);
    }
}
