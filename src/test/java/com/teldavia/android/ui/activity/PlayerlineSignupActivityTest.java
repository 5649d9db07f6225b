/*
 * Robolectric test for the sign-up screen, launched directly. fill types name, e-mail and password
 * and taps register. showsMessage looks for a showing dialog whose message equals the text
 * exactly. serverUser finds an account in host.server's users array by e-mail. An e-mail that is
 * already registered must be refused without logging in. A new one must create the server user and
 * store its id, token and username as logged in.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign up as the login options' Register button opens the screen: register.json, then the same
 * e-mail and password log in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerlineSignupActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sets all three fields, then taps register, so each call is one submission.
     */
    private static void fill(Activity signup, String name, String email, String password) {
        ((EditText) signup.findViewById(R.id.et_username)).setText(name);
        ((EditText) signup.findViewById(R.id.et_email)).setText(email);
        ((EditText) signup.findViewById(R.id.et_password)).setText(password);
        signup.findViewById(R.id.btn_register).performClick();
    }

    private static boolean showsMessage(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Exact match, unlike the substring check used in the login test.
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no server user has that e-mail.
     */
    private JsonObject serverUser(String email) {
        for (JsonElement user : host.server.state().getAsJsonArray("users")) {
            if (email.equals(user.getAsJsonObject().get("email").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void signUpRegistersAndLogsIn() {
        PlayerlineSignupActivity signup = host.launch(PlayerlineSignupActivity.class,
                new Intent(host.app, PlayerlineSignupActivity.class)).get();

        // This e-mail already has an account, so registration is refused.
        fill(signup, "blitz_kid", "dana@example.com", "secret99");
        assertTrue(host.runUntil(() -> showsMessage("This e-mail address is already registered.")));
        // The refused attempt leaves ISLOGIN at "nothing".
        assertEquals("nothing", SharedPreference.getData(host.app, SharedPreference.ISLOGIN));

        fill(signup, "blitz_kid", "kim@example.com", "secret99");
        // On success the screen finishes with RESULT_OK.
        assertTrue(host.runUntil(signup::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        // The server-assigned id and token are read back to compare with what the app stored.
        JsonObject kim = serverUser("kim@example.com");
        assertEquals("blitz_kid", kim.get("username").getAsString());
        assertEquals("TRUE", SharedPreference.getData(host.app, SharedPreference.ISLOGIN));
        assertEquals(kim.get("id").getAsString(), SharedPreference.getData(host.app, SharedPreference.USER_ID));
        assertEquals(kim.get("token").getAsString(), SharedPreference.getData(host.app, SharedPreference.APPTOKEN));
        assertEquals("blitz_kid", SharedPreference.getData(host.app, SharedPreference.USERNAME));
    }
}
