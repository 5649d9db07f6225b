/*
 * Hands FcmListeningService a push message and a new-token intent directly, with no Firebase
 * connection, and checks what results on the device and on the stub server. The first test reads
 * the posted notification through the NotificationManager shadow, launches HomeActivity with the
 * tap intent, and follows the NewsItemActivity it starts until the item's full text is shown. The
 * second test stores a login through the host first and waits until the server's push_tokens list
 * holds one entry tied to that member.
 */
package com.teldavia.android.io.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.teldavia.android.AppHost;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.ui.activity.NewsItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A pushed news message: its notification, and the news item that tapping it opens. */
@RunWith(RobolectricTestRunner.class)
public class FcmListeningServiceTest {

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
     * True only if a visible TextView under the view contains the text; FIND_VIEWS_WITH_TEXT
     * matches case-insensitively by substring, and isShown skips views that are hidden.
     */
    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewsMessageNotifiesAndItsTapOpensTheNewsItem() {
        Bundle data = new Bundle();
        data.putString("type", "news");
        data.putString("title", "Marcus Hale");
        data.putString("message", "Hale sharp in Thursday walkthrough");
        data.putString("newsitem_id", "9001");
        data.putString("sport", "NFL");
        // The message is handed straight to onMessageReceived on a service built by Robolectric;
        // the bundle keys form the message's data payload.
        Robolectric.buildService(FcmListeningService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1, the id this test expects news to be posted
        // under.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Marcus Hale", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hale sharp in Thursday walkthrough", shadowOf(notification).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the PendingIntent, so its extras can be
        // checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("9001", tap.getStringExtra("news_item_id"));
        assertEquals("NFL", tap.getStringExtra("arg_sport"));
        assertTrue(tap.getBooleanExtra("arg_opened_from_notification", false));

        // Launching HomeActivity with the tap intent makes it start NewsItemActivity, which
        // startNextActivity then picks up; the string extra "9001" arrives there as the long 9001.
        host.launch(HomeActivity.class, tap);
        NewsItemActivity item = host.startNextActivity(NewsItemActivity.class);
        assertEquals(9001L, item.getIntent().getLongExtra("selected_news_item_id", 0));
        // Polled, because the text appears only while the host runs the looper and services.
        assertTrue(host.runUntil(() -> shows(item.getWindow().getDecorView(),
                "Marcus Hale completed nearly every pass in team drills and is on track to start Sunday.")));
    }

    @Test
    public void aNewTokenReachesTheServerForTheLoggedInMember() {
        // The stored user id is what the server must record beside the new token.
        host.logInAs("502", "tok-sam-502", "sam@example.com");
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7");
        // An intent with the NEW_TOKEN action and a token extra is passed to handleIntent
        // directly.
        Robolectric.buildService(FcmListeningService.class).create().get().handleIntent(newToken);

        // Polled until the server records exactly one token.
        assertTrue(host.runUntil(() -> host.server.state().getAsJsonArray("push_tokens").size() == 1));
        JsonObject sent = host.server.state().getAsJsonArray("push_tokens").get(0).getAsJsonObject();
        assertEquals("502", sent.get("user_id").getAsString());
        assertEquals("fcm-token-7", sent.get("push_token").getAsString());
    }
}
