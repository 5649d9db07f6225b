/*
 * Opens three standalone screens directly through AppHost.launch with hand-built intents and
 * checks what each shows or returns. The share screen must finish on its OK button, the sport
 * picker must return the chosen sport as a result extra, and the support screen must hold the
 * Zendesk contact fragment. setUp gives each test a fresh AppHost, and tearDown stops it so
 * started services can finish and the stub server shuts down.
 */
package com.teldavia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.zendesk.sdk.feedback.ui.ContactZendeskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older version's screens that are built: each opens with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private AppHost host;

    @Before
    public void setUp() {
        // A new host per test means a fresh stub server, with the app's endpoint preference
        // pointed at it.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shareViaClosesOnItsButton() {
        ShareViaActivity share = host.launch(ShareViaActivity.class,
                new Intent(host.app, ShareViaActivity.class)).get();
        Button button = share.findViewById(R.id.sport_item_okbutton);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertTrue(share.isFinishing());
    }

    @Test
    public void sportItemPicksTheNewsType() {
        Intent intent = new Intent(host.app, SportItemActivity.class)
                .putExtra(SportItemActivity.SELECTED_DIALOG_TYPE, SportItemActivity.SELECTED_NEWS_TYPE_KEY);
        SportItemActivity sport = host.launch(SportItemActivity.class, intent).get();
        assertEquals("Select News Type", ((TextView) sport.findViewById(R.id.sport_item_header)).getText().toString());
        // Choosing the NBA radio button before OK is what makes the result extra read "NBA".
        sport.findViewById(R.id.nba_radio).performClick();
        sport.findViewById(R.id.sport_item_okbutton).performClick();
        // The values given to setResult are read back through the Robolectric shadow, since no
        // calling activity receives them here.
        assertEquals(Activity.RESULT_OK, shadowOf(sport).getResultCode());
        assertEquals("NBA", shadowOf(sport).getResultIntent().getStringExtra(SportItemActivity.SELECTED_SPORT_ITEM_KEY));
    }

    @Test
    public void zendeskSupportHoldsTheContactFragment() {
        ZendeskSupportActivity support = host.launch(ZendeskSupportActivity.class,
                new Intent(host.app, ZendeskSupportActivity.class)).get();
        assertEquals("Teldavia", ((Toolbar) support.findViewById(R.id.custom_toolbar)).getTitle().toString());
        // The fragment is looked up by the tag the activity adds it under; a renamed tag makes
        // this check fail.
        assertTrue(support.getSupportFragmentManager().findFragmentByTag("FRG_CONTACT_ZENDESK")
                instanceof ContactZendeskFragment);
    }
}
