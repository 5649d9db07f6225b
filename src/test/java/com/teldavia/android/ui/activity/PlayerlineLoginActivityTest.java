/*
 * Robolectric test for logging in and out through the home drawer's login row. startHome launches
 * the splash screen with the launcher intent, then the home screen with the intent the splash
 * started. The login screen is launched by hand with the intent home started for a result. Its
 * result code and intent are then passed back to home while home is restarted and resumed. Stored
 * login state is read through SharedPreference keys. The drawer's user block is read by opening
 * and closing the drawer without animation.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.dialog.LoginOptionsDialog;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in from the drawer's login row and log out from the same row, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineLoginActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The app started as the launcher starts it; the home screen's controller. */
    private ActivityController<HomeActivity> startHome() {
        host.launch(SplashActivity.class, host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        assertTrue(host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        return host.launch(HomeActivity.class, shadowOf(host.app).getNextStartedActivity());
    }

    /** Taps the drawer's first row (log in / log out). */
    private static void tapLoginRow(Activity home) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Builds the row view at position 1 from the adapter and clicks there.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 0);
        // Runs the work the click posted on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button inside the attached LoginOptionsDialog. Fails with AssertionError when no
     * such fragment is attached.
     */
    private static void tapLoginOption(HomeActivity home, int buttonId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginOptionsDialog) {
                ((DialogFragment) fragment).getDialog().findViewById(buttonId).performClick();
                return;
            }
        }
        throw new AssertionError("no login options");
    }

    /** The dialog on screen whose message contains this text, or null. */
    private static Dialog dialogWith(String text) {
        // Only dialogs still showing and having a standard message view are considered.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Opens the drawer and returns its user block's name, or null when the block is hidden. */
    private static String drawerUser(HomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // false skips the animation, so visibility can be read at once.
        drawer.openDrawer(GravityCompat.START, false);
        View block = home.findViewById(R.id.ll_logged_user_data_container);
        String user = block.getVisibility() == View.VISIBLE
                ? ((TextView) home.findViewById(R.id.tv_username)).getText().toString() : null;
        drawer.closeDrawer(GravityCompat.START, false);
        return user;
    }

    @Test
    public void logInFromTheDrawerThenLogOut() {
        ActivityController<HomeActivity> homeScreen = startHome();
        HomeActivity home = homeScreen.get();
        tapLoginRow(home);
        tapLoginOption(home, R.id.btnLogin);
        // The login option started an activity for a result. Its request intent is reused to
        // launch the login screen.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Home is paused and stopped while the login screen runs in front of it.
        homeScreen.pause().stop();
        PlayerlineLoginActivity login = host.launch(PlayerlineLoginActivity.class, request.intent).get();

        ((EditText) login.findViewById(R.id.et_email)).setText("dana@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(host.runUntil(() -> dialogWith("Invalid email or password") != null));
        // A failed attempt leaves ISLOGIN at "nothing".
        assertEquals("nothing", SharedPreference.getData(host.app, SharedPreference.ISLOGIN));

        ((EditText) login.findViewById(R.id.et_password)).setText("touchdown1");
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric has no Play services: the login screen shows their error dialog and
        // finishes once the user closes it.
        assertTrue(host.runUntil(() -> dialogWith("Google Play services") != null));
        // Cancelling the error dialog is what lets the login screen finish.
        dialogWith("Google Play services").cancel();
        assertTrue(host.runUntil(login::isFinishing));
        // All four stored values are checked: login flag, user id, token and account type.
        assertEquals("TRUE", SharedPreference.getData(host.app, SharedPreference.ISLOGIN));
        assertEquals("501", SharedPreference.getData(host.app, SharedPreference.USER_ID));
        assertEquals("tok-dana-501", SharedPreference.getData(host.app, SharedPreference.APPTOKEN));
        assertEquals("PLAYERLINE", SharedPreference.getData(host.app, SharedPreference.ACCOUNT));

        homeScreen.restart();
        // Delivers the login screen's result code and intent to home by hand, because each
        // activity runs under its own controller.
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        homeScreen.resume();
        // Runs the work the result queued before the toast and drawer are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("@gridiron_guru", drawerUser(home));

        tapLoginRow(home);
        // Tapping the same row while logged in logs out, setting ISLOGIN to "FALSE".
        assertTrue(host.runUntil(() -> "FALSE".equals(SharedPreference.getData(host.app, SharedPreference.ISLOGIN))));
        assertEquals(home.getString(R.string.msg_logout), ShadowToast.getTextOfLatestToast());
        assertNull(drawerUser(home));
    }
}
