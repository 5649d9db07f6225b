/*
 * Hosts the Zendesk contact form in a fragment container and reacts to the outcome of sending it.
 * A successful submission shows a thank-you toast and closes the screen, while an error shows the
 * server's reason and keeps the form open. A Flurry session is opened in onStart and closed in
 * onStop, and the Up button closes the activity.
 */
package com.teldavia.android.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.teldavia.android.R;
import com.teldavia.android.utils.FlurryHelper;
import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestService;

public class ZendeskSupportActivity extends AppCompatActivity {
    private static final String TAG = ZendeskSupportActivity.class.getSimpleName();
    private static final String FRG_CONTACT_ZENDESK = "FRG_CONTACT_ZENDESK";
    /**
     * Listener for the form's submission; only completion and error do anything, and completion
     * closes the activity.
     */
    private ZendeskRequestService.SubmissionListener submissionListener = new ZendeskRequestService
            .SubmissionListener() {

        @Override
        public void onSubmissionStarted() {
        }

        @Override
        public void onSubmissionCompleted() {
            showToast(getString(R.string.feedback_thanks));
            finish();
        }

        @Override
        public void onSubmissionCancel() {
        }

        @Override
        public void onSubmissionError(ErrorResponse errorResponse) {
            // The reason text comes straight from the ErrorResponse; the form stays open so the
            // user can send again.
            showToast(errorResponse.getReason());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zendesk_support);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ContactZendeskFragment mContactZendeskFragment;
        // On first creation the fragment is built from the global contact configuration and added
        // under a fixed tag; after a restore the fragment manager has already re-added it, so it
        // is looked up by that tag instead of being created twice.
        if (savedInstanceState == null) {
            mContactZendeskFragment = ContactZendeskFragment.newInstance(ZendeskConfig.INSTANCE
                    .getContactConfiguration());
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, mContactZendeskFragment, FRG_CONTACT_ZENDESK);
            ft.commit();
        } else {
            mContactZendeskFragment = (ContactZendeskFragment) fragmentManager.findFragmentByTag
                    (FRG_CONTACT_ZENDESK);
        }
        // The listener is set on every creation, including after a restore, because the listener
        // held by the fragment is not brought back with it.
        mContactZendeskFragment.setFeedbackListener(submissionListener);
        // The event name is logged once per onCreate, so a restore logs it again.
        FlurryHelper.logFlurryEvent("FeedbackTypeMessage", null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session is started in onStart and ended in onStop, so each visible period of the
        // screen is one Flurry session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen instead of going to a parent activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
