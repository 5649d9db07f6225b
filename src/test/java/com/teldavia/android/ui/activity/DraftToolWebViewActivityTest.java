/*
 * Checks that the drawer's draft tool section opens the tool's web page for the logged-in user.
 * The single test logs in user 501, saves NFL as the sport and starts the app through AppHost. It
 * then opens the submenu, taps its only entry and reads the URL the next activity's WebView
 * loaded. Each test gets its own AppHost, which tearDown stops.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The drawer's draft tool submenu opens the tool's page for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class DraftToolWebViewActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aSubmenuItemOpensTheToolsPageWithTheUsersLogin() {
        host.logInAs("501", "tok-dana-501", "dana@example.com");
        SharedPreference.putData(host.app, "SPORT_ITEM", "NFL");
        HomeActivity home = host.startApp();
        home.findViewById(R.id.tv_draft_tool_section_nav).performClick();
        LinearLayout submenu = home.findViewById(R.id.ll_draft_tool_sub_sections);
        // The submenu is filled after the click rather than during it, so the test polls until
        // exactly one entry exists; if the count never reaches one, runUntil returns false and the
        // assertion fails.
        assertTrue(host.runUntil(() -> submenu.getChildCount() == 1));
        assertEquals(View.VISIBLE, submenu.getVisibility());
        TextView mockDraft = (TextView) submenu.getChildAt(0);
        assertEquals("Mock Draft", mockDraft.getText().toString());
        mockDraft.performClick();

        // startNextActivity takes the intent the submenu click recorded and starts that activity,
        // so the title and URL below come from what the tap passed along.
        DraftToolWebViewActivity draft = host.startNextActivity(DraftToolWebViewActivity.class);
        assertEquals("Mock Draft", draft.getSupportActionBar().getTitle().toString());
        // Every query value traces back to setup: the email and token from logInAs, the device's
        // short time zone name, and NFL from the SPORT_ITEM preference saved before the app
        // started.
        assertEquals(host.server.baseUrl() + "/page/mock-draft?email=dana@example.com&token=tok-dana-501&timezone="
                        + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + "&sport=NFL",
                shadowOf((WebView) draft.findViewById(R.id.playerline_webview)).getLastLoadedUrl());
    }
}
