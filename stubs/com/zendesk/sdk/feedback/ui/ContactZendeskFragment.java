package com.zendesk.sdk.feedback.ui;

import androidx.fragment.app.Fragment;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

/**
 * Stand-in for the Zendesk SDK's contact form: not the real library, which is not served. No
 * network: it shows no form and sends nothing, so its listener is never called.
 */
public class ContactZendeskFragment extends Fragment {

    public static ContactZendeskFragment newInstance(ZendeskFeedbackConfiguration configuration) {
        return new ContactZendeskFragment();
    }

    public void setFeedbackListener(ZendeskRequestService.SubmissionListener listener) {
    }
}
