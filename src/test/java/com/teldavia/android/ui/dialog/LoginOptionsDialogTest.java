/*
 * Opens the login options from the drawer of a logged-out HomeActivity and taps the Google and
 * then the Twitter button. The Google attempt ends in a dialog whose message mentions Google Play
 * services. The Twitter attempt ends in a NetworkErrorDialog with a fixed sign-in message. After
 * both, ISLOGIN is still "nothing".
 */
package com.teldavia.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Social log in from the drawer's login options. Robolectric has neither Play services nor a
 * Twitter account, so both end on the app's failure path; Facebook is not run here: its SDK's
 * start fetches app settings from Facebook's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsDialogTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the drawer's login row, then the given button of the login options it opens. */
    private static void loginWith(HomeActivity home, int buttonId) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Drawer row 1 is the login row; its view is built from the adapter so that
        // performItemClick has a view to pass.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // A LoginOptionsDialog whose dialog is no longer showing is skipped, so the second
            // login taps the options that were just opened.
            if (fragment instanceof LoginOptionsDialog && ((DialogFragment) fragment).getDialog().isShowing()) {
                ((DialogFragment) fragment).getDialog().findViewById(buttonId).performClick();
                // Idles again so that work posted by the button tap runs before the caller checks
                // dialogs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the drawer tap showed no login options.
        throw new AssertionError("no login options");
    }

    /**
     * Returns the message of a showing NetworkErrorDialog, or null so that runUntil can poll for
     * it.
     */
    private static String networkError(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NetworkErrorDialog && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((TextView) ((DialogFragment) fragment).getDialog().findViewById(R.id.tv_message)).getText().toString();
            }
        }
        return null;
    }

    private static boolean showsMessageWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Matches on part of the message, unlike the full-text match used for the reset
            // dialogs.
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void googleAndTwitterLoginEndOnTheAppsFailurePath() {
        HomeActivity home = host.startApp();

        loginWith(home, R.id.google_image);
        // No polling is needed here, because loginWith has already idled the main looper after the
        // tap.
        assertTrue(showsMessageWith("Google Play services"));

        loginWith(home, R.id.twitter_image);
        assertTrue(host.runUntil(() -> networkError(home) != null));
        assertEquals("Twitter sign-in is not available", networkError(home));
        // Neither failed attempt marked the app as logged in.
        assertEquals("nothing", SharedPreference.getData(host.app, SharedPreference.ISLOGIN));
    }
}
