/*
 * Checks My Membership for Sam (user 502, not Pro), opened from the drawer. openAsSam waits until
 * both subscription prices are shown. One test subscribes while the billing client reports nothing
 * bought, lets the app run for a second, and finds no payment and no change. The other turns on
 * BillingClient's static bought flag, picks yearly and subscribes. It then checks the server's
 * payment record, Sam's pro flag and that the subscribe panel is hidden. A Robolectric shadow,
 * registered on the class, reports Play services as available for every test.
 */
package com.teldavia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.utils.managers.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * My Membership opened from the drawer: the two subscriptions of the billing stand-in, a purchase
 * that the store leaves unbought, and (test only) a bought one that the server extends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyMembershipActivityTest.PlayServicesPresent.class)
public class MyMembershipActivityTest {

    /** A device with Play services, which the app checks before a purchase. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Robolectric replaces the app's availability check with this method, so the purchase path
         * is not stopped by a missing Play services answer.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // setBoughtForTest is a static flag that outlives a test, so it is reset here; otherwise a
        // bought state could carry into the next test.
        BillingClient.setBoughtForTest(false);
        host.stop();
    }

    /** Sam (not Pro) opens My Membership from the drawer; returns it with both prices listed. */
    private MyMembershipActivity openAsSam() {
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        HomeActivity home = host.startApp();
        home.findViewById(R.id.tv_my_membership).performClick();
        MyMembershipActivity membership = host.startNextActivity(MyMembershipActivity.class);
        // The progress bar hiding alone is not enough; the yearly button must also contain $19.99,
        // so the product details have arrived before any button is read.
        assertTrue(host.runUntil(() -> membership.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && text(membership, R.id.rb_subscribe_yearly).contains("$19.99")));
        return membership;
    }

    private static String text(MyMembershipActivity membership, int id) {
        return ((RadioButton) membership.findViewById(id)).getText().toString();
    }

    private JsonObject sam() {
        for (JsonElement user : host.server.state().getAsJsonArray("users")) {
            // Finds user 502 in the server's state by id; if no such user exists the test fails
            // with AssertionError.
            if ("502".equals(user.getAsJsonObject().get("id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user 502");
    }

    /** Lets the app run for a second: the store's answer and any request it makes. */
    private void settle() {
        // runUntil is used only to pass wall-clock time, so its return value is ignored; the
        // condition becomes true once a second has gone by.
        long end = System.currentTimeMillis() + 1000;
        host.runUntil(() -> System.currentTimeMillis() > end);
    }

    private JsonArray payments() {
        return host.server.state().getAsJsonArray("payments");
    }

    @Test
    public void listsBothSubscriptionsAndAnUnboughtPurchaseExtendsNothing() {
        MyMembershipActivity membership = openAsSam();
        assertEquals("$2.99\nbilled monthly", text(membership, R.id.rb_subscribe_monthly));
        // The yearly button shows a monthly figure: 19.99 divided by 12 is 1.6658, shown as $1.67.
        assertEquals("$1.67\n$19.99 billed yearly", text(membership, R.id.rb_subscribe_yearly));
        assertEquals(View.VISIBLE, membership.findViewById(R.id.fl_subscribe_panel).getVisibility());

        membership.findViewById(R.id.btn_subscribe).performClick();
        settle();
        // Nothing was bought, so the server must hold no payment, Sam must still not be Pro, and
        // the panel must stay visible.
        assertEquals(0, payments().size());
        assertEquals(false, sam().get("pro").getAsBoolean());
        assertEquals(View.VISIBLE, membership.findViewById(R.id.fl_subscribe_panel).getVisibility());
    }

    @Test
    public void aBoughtYearlySubscriptionExtendsTheMembershipAndMakesTheUserPro() {
        MyMembershipActivity membership = openAsSam();
        // The flag is set after openAsSam, so the listing loaded with nothing bought, and before
        // the click, so this purchase comes back as bought.
        BillingClient.setBoughtForTest(true);
        // Yearly is selected before subscribing, which is why the payment below extends by one
        // year.
        membership.findViewById(R.id.rb_subscribe_yearly).performClick();
        membership.findViewById(R.id.btn_subscribe).performClick();

        // Waits for the app's own pro config, not just the server, and for loading to end before
        // the payment is read.
        assertTrue(host.runUntil(() -> ConfigManager.getInstance().getProConfig().isPro()
                && membership.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        // Exactly one payment, for user 502, as a subscription, extending by "1 Y".
        assertEquals(1, payments().size());
        JsonObject payment = payments().get(0).getAsJsonObject();
        assertEquals("502", payment.get("user_id").getAsString());
        assertEquals("1 Y", payment.get("extend_by").getAsString());
        assertEquals("subscription", payment.get("payment_type").getAsString());
        assertTrue(sam().get("pro").getAsBoolean());
        // Once Sam is Pro the subscribe panel is hidden.
        assertEquals(View.GONE, membership.findViewById(R.id.fl_subscribe_panel).getVisibility());
    }
}
