/*
 * Reaches DevOptionsFragment in a build whose version name has four parts. Drawer item 3 opens
 * AboutPlayerlineActivity; holding its title for three seconds brings a dialog, and accepting it
 * makes the pager's fourth page the developer options. One test checks the stored endpoint choice,
 * then points the app back at host.server and uses the cancel button. Another uses the expire
 * button, then restarts the app with a dismissal 25 hours old, and checks the reminder's expiry
 * date and that "Later" stops the reminder. Both wait until user 501 on the server and
 * ConfigManager's Pro config change.
 */
package com.teldavia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.AboutPlayerlineActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.utils.ProExpiredDialogDisplayChecker;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The developer options of a test build, reached by holding the About screen's title: the server
 * choice and the buttons that cancel or expire the Pro membership on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DevOptionsFragmentTest {

    private AppHost host;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The checker keeps the context of the first caller in the JVM, which an earlier test's
        // app may have been: start from none, as a new app process does.
        Field instance = ProExpiredDialogDisplayChecker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        host = new AppHost();
        // A test build: its version name has more than three parts.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.0.0.7";
        host.logInAs("501", "tok-dana-501", "dana@example.com");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Drawer → About, hold the title 3 s, accept, and swipe to the fourth tab. */
    private DevOptionsFragment openDevOptions() {
        HomeActivity home = host.startApp();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Position 3 of the drawer is About; the click passes no view.
        drawer.performItemClick(null, 3, 0);
        AboutPlayerlineActivity about = host.startNextActivity(AboutPlayerlineActivity.class);
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the title stays held while the looper is
        // advanced.
        about.findViewById(R.id.custom_title).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs the main-looper tasks due within three seconds, which include the one that shows
        // the confirmation after the hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewPager) about.findViewById(R.id.about_privacy_terms)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : about.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DevOptionsFragment) {
                return (DevOptionsFragment) fragment;
            }
        }
        throw new AssertionError("no developer options");
    }

    /** The build's own servers cannot be reached here: point the app back at the stand-in. */
    private void backToTheStandIn() {
        // Picking staging stored a staging address in PREF_APP_ENDPOINT; writing the base URL of
        // host.server back makes the membership calls reach it.
        SharedPreference.putData(host.app, "PREF_APP_ENDPOINT", host.server.baseUrl());
    }

    private JsonObject dana() {
        for (JsonElement user : host.server.state().getAsJsonArray("users")) {
            if ("501".equals(user.getAsJsonObject().get("id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user 501");
    }

    @Test
    public void theServerChoiceIsStoredAndCancelEndsTheMembership() {
        DevOptionsFragment dev = openDevOptions();
        // By default live is checked and stored as index 0. Tapping staging stores index 1 and its
        // address.
        assertTrue(((RadioButton) dev.getView().findViewById(R.id.live)).isChecked());
        assertEquals("0", SharedPreference.getData(host.app, "PREF_ENDPOINT_INDEX"));
        dev.getView().findViewById(R.id.staging).performClick();
        assertEquals("1", SharedPreference.getData(host.app, "PREF_ENDPOINT_INDEX"));
        assertEquals("https://staging.example", SharedPreference.getData(host.app, "PREF_APP_ENDPOINT"));

        backToTheStandIn();
        dev.getView().findViewById(R.id.btn_cancel_membership).performClick();
        assertTrue(host.runUntil(() -> "cancelled".equals(dana().get("membership").getAsString())));
        assertFalse(dana().get("pro").getAsBoolean());
        // The app's own Pro config stops reporting Pro only after it picks up the change, hence
        // the wait.
        assertTrue(host.runUntil(() -> !ConfigManager.getInstance().getProConfig().isPro()));
    }

    @Test
    public void anExpiredMembershipIsRemindedOnTheNextStartADayAfterLater() {
        DevOptionsFragment dev = openDevOptions();
        backToTheStandIn();
        dev.getView().findViewById(R.id.btn_expire_membership).performClick();
        assertTrue(host.runUntil(() -> "expired".equals(dana().get("membership").getAsString())
                && !ConfigManager.getInstance().getProConfig().isPro()));
        // The server's expiry value, which is later compared with the date shown in the reminder.
        String expired = dana().get("proExpires").getAsString();

        // Dana tapped "Later" on the reminder a day ago.
        ProExpiredDialogDisplayChecker.getInstance(host.app)
                .setDateAfterDialogDismissed(System.currentTimeMillis() - Duration.ofHours(25).toMillis(), "501");
        // A new start of the app is what shows the reminder; it is read as the latest dialog.
        host.startApp();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        String message = ((TextView) reminder.findViewById(android.R.id.message)).getText().toString();
        // Slices the value as if it begins yyyy-MM-dd: characters 5 to 7 are the month, 8 to 10
        // the day and 2 to 4 the year's last two digits, giving MM/dd/yy.
        String date = expired.substring(5, 7) + "/" + expired.substring(8, 10) + "/" + expired.substring(2, 4);
        assertTrue(message, message.contains("(expired on " + date + ")."));

        // The negative button is the reminder's "Later"; once pressed, the checker no longer asks
        // for the dialog.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reminder.isShowing());
        assertFalse(ProExpiredDialogDisplayChecker.getInstance(host.app).needToShowDialog());
    }
}
