/*
 * Follows the login screen's lost-password button into ResetPasswordActivity and submits two
 * identities on the same screen. For each one it waits for the message dialog and then checks the
 * password_resets array of host.server. An unknown address gets the no-user message, formatted
 * with that address, and adds no entry. A known one gets the sent message and is recorded exactly
 * once.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.teldavia.android.AppHost;
import com.teldavia.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen's forgot-password action opens the reset screen, which asks the server stand-in
 * for a password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static boolean showsMessage(String text) {
        // Looks through every dialog shown so far. It counts only the ones still showing that have
        // a message view whose whole text equals the wanted string.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static void submit(ResetPasswordActivity reset, String identity) {
        ((EditText) reset.findViewById(R.id.edEmail)).setText(identity);
        // Fills edEmail and taps submit without waiting; callers poll for the resulting dialog.
        reset.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void forgotPasswordSendsAResetForAKnownMemberOnly() {
        ActivityController<PlayerlineLoginActivity> login = host.launch(PlayerlineLoginActivity.class,
                new Intent(host.app, PlayerlineLoginActivity.class));
        login.get().findViewById(R.id.btn_lost_password).performClick();
        // The login screen is paused and stopped as if covered, before the reset screen it started
        // is taken.
        login.pause().stop();
        ResetPasswordActivity reset = host.startNextActivity(ResetPasswordActivity.class);

        submit(reset, "nobody@example.com");
        assertTrue(host.runUntil(() -> showsMessage(reset.getString(R.string.dm_reset_no_user, "nobody@example.com"))));
        // An empty array proves that the unknown address did not create a reset.
        assertEquals(0, host.server.state().getAsJsonArray("password_resets").size());

        submit(reset, "sam@example.com");
        assertTrue(host.runUntil(() -> showsMessage(reset.getString(R.string.dm_new_password_sent))));
        // Compared as JSON text, so the array must hold the known address and nothing else.
        assertEquals("[\"sam@example.com\"]", host.server.state().getAsJsonArray("password_resets").toString());
    }
}
