/*
 * Receives Firebase Cloud Messaging callbacks, turns data messages into a single system
 * notification and keeps the stored token in step. onNewToken saves the token through FcmHelper
 * and then tries to send it. onMessageReceived requires title, message and type in the data
 * payload, copies the keys for that type into a params map and hands everything to
 * sendNotification. sendNotification builds a tap intent for the drafttool type
 * (DraftToolWebViewActivity) or the news type (HomeActivity) and creates the channel on Android O
 * and later. It then records a tracking event and posts the notification under id 1, so each new
 * one replaces the last.
 */
package com.teldavia.android.io.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldavia.android.R;
import com.teldavia.android.ui.activity.DraftToolWebViewActivity;
import com.teldavia.android.ui.activity.HomeActivity;
import com.teldavia.android.utils.SharedPreference;
import com.teldavia.android.utils.tracking.PLTrackingHelper;

import java.util.HashMap;
import java.util.Map;

//don't forget about register in manifest
public class FcmListeningService extends FirebaseMessagingService {
    private static final String TAG = FcmListeningService.class.getSimpleName();

    /**
     * Keys read from the incoming data map; several are also reused as keys in the params map
     * handed to sendNotification.
     */
    private interface Params {
        String TYPE = "type";
        String NEWS_ITEM_ID = "newsitem_id";
        String MESSAGE = "message";
        String SPORT = "sport";
        String WEBVIEW_URL = "webview_url";
        String WEBVIEW_NAME = "webview_name";
        String TITLE = "title";
        String COMMENT_ID = "comment_id";
    }

    /**
     * Values of the type key. user_mention matches no case in either switch, so such messages get
     * empty params and a notification without a tap intent.
     */
    private interface NotificationType {
        String DRAFTOOL = "drafttool";
        String USER_MENTION = "user_mention";
        String NEWS = "news";
    }

    /**
     * Order matters: the token must be saved first, because sendTokenToServerSilentlyIfExist reads
     * it back from preferences and checks the saved version stamp.
     */
    @Override
    public void onNewToken(String token) {
        FcmHelper.saveRegistrationIdInPrefs(this, token);
        FcmHelper.sendTokenToServerSilentlyIfExist(this);
    }

    /**
     * Messages with no data payload, or missing any of title, message or type, are dropped with
     * only log output.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived: Message: " + message.getMessageId());
        String from = message.getFrom();
        Map<String, String> remoteData = message.getData();
        if (remoteData != null && !remoteData.isEmpty()) {
            Log.d(TAG, "Income FCM message: " + remoteData.toString());
            if (remoteData.get(Params.TITLE) != null
                    && remoteData.get(Params.MESSAGE) != null
                    && remoteData.get(Params.TYPE) != null) {
                HashMap<String, String> params = new HashMap<>();
                String title = remoteData.get(Params.TITLE);
                String message2 = remoteData.get(Params.MESSAGE);
                String type = remoteData.get(Params.TYPE);
                // Sport is optional. When it is null, sendNotification falls back to the stored
                // sport for drafttool and leaves it out for news.
                String sport = remoteData.containsKey(Params.SPORT) ? remoteData.get(Params.SPORT) : null;

                // A String switch calls equals, so type must be non-null, which the check above
                // guarantees; types not listed leave params empty.
                switch (type) {
                    case NotificationType.DRAFTOOL:
                        // Only the webview keys that are present are copied, so absent ones later
                        // come out as null extras.
                        String webviewName = remoteData.get(Params.WEBVIEW_NAME);
                        String webviewUrl = remoteData.get(Params.WEBVIEW_URL);
                        if (webviewName != null) {
                            params.put(Params.WEBVIEW_NAME, webviewName);
                        }
                        if (webviewUrl != null) {
                            params.put(Params.WEBVIEW_URL, webviewUrl);
                        }
                        Log.d(TAG, "webview_url: " + params.get(Params.WEBVIEW_URL));
                        Log.d(TAG, "webview_name: " + params.get(Params.WEBVIEW_NAME));
                        break;
                    case NotificationType.NEWS:
                        // news_item_id is copied even when absent, storing null; comment_id is
                        // copied only if the key exists, which is what sendNotification tests for.
                        params.put(Params.NEWS_ITEM_ID, remoteData.get(Params.NEWS_ITEM_ID));
                        if (remoteData.containsKey(Params.COMMENT_ID)) {
                            params.put(Params.COMMENT_ID, remoteData.get(Params.COMMENT_ID));
                        }
                }
                sendNotification(title, message2, type, params, sport);
            }
        }
    }

    /**
     * Builds and posts the notification; params holds only what onMessageReceived copied for this
     * type.
     */
    private void sendNotification(String title, String message, String notification_type, HashMap<String, String> params, String sport) {
        Intent pushNotificationIntent = null;
        PendingIntent pendingIntent = null;
        String channelId = getBaseContext().getString(R.string.default_notification_channel_id);
        String channelTitle = getBaseContext().getString(R.string.default_notification_channel_title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channelId);
        // Each known type picks a target activity and its extras; the default case leaves
        // pendingIntent null.
        switch (notification_type) {
            case NotificationType.DRAFTOOL:
                pushNotificationIntent = new Intent(getBaseContext(), DraftToolWebViewActivity.class);
                pushNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pushNotificationIntent.putExtra("arg_display_name", params.get(Params.WEBVIEW_NAME));
                pushNotificationIntent.putExtra("arg_url", params.get(Params.WEBVIEW_URL));
                pushNotificationIntent.putExtra("arg_opened_from_notification", true);
                if (sport != null) {
                    pushNotificationIntent.putExtra("arg_sport", sport);
                    // This runs when the message arrives, not when the notification is tapped. For
                    // example, if SPORT_ITEM holds X and the push says Y, both NEWS_TYPE and
                    // SPORT_ITEM become Y.
                    if (!SharedPreference.getData(FcmListeningService.this, "SPORT_ITEM").equals(sport)) {
                        SharedPreference.putData(FcmListeningService.this, "NEWS_TYPE", sport);
                        SharedPreference.putData(FcmListeningService.this, "SPORT_ITEM", sport);
                    }
                } else {
                    // Without a pushed sport, the currently stored SPORT_ITEM is forwarded
                    // instead.
                    pushNotificationIntent.putExtra("arg_sport",
                            SharedPreference.getData(FcmListeningService.this, "SPORT_ITEM"));
                }
                // With request code 0 and FLAG_UPDATE_CURRENT, a later notification for the same
                // activity replaces the extras of the earlier pending intent; FLAG_IMMUTABLE keeps
                // the receiver from changing them.
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, pushNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                break;
            case NotificationType.NEWS:
                pushNotificationIntent = new Intent(this, HomeActivity.class);
                pushNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pushNotificationIntent.putExtra("arg_opened_from_notification", true);
                // The notification message is also passed as the news item title extra.
                pushNotificationIntent.putExtra("arg_news_item_title", message);

                Log.d(TAG, "newsitem_id: " + params.get(FcmListeningService.Params.NEWS_ITEM_ID));
                pushNotificationIntent.putExtra("news_item_id", params.get(FcmListeningService.Params.NEWS_ITEM_ID));
                if (sport != null) {
                    pushNotificationIntent.putExtra("arg_sport", sport);
                }
                if (params.containsKey(FcmListeningService.Params.COMMENT_ID)) {
                    pushNotificationIntent.putExtra("arg_comment_id", params.get(FcmListeningService.Params.COMMENT_ID));
                }
                pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, pushNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            default:
                Log.d(TAG, "not implemented now");
                break;
        }

        NotificationManager notificationManager =
                (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on. The channel is created only when the lookup
        // returns null, so an existing channel and the user's settings for it are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The second setDefaults call replaces the first, leaving lights and sound but not
        // vibration. A null title or message becomes empty text, and a null message makes the
        // ticker fall back to the app name.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setTicker(message == null ? getString(R.string.app_name) : message)
                .setContentTitle(title == null ? "" : title)
                .setContentText(message == null ? "" : message)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);

        // Lollipop and later get the transparent icon, older versions the regular one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.icon_transparent);
        } else {
            builder.setSmallIcon(R.mipmap.icon);
        }
        // Types without a case arrive here with a null pendingIntent, so tapping their
        // notification only dismisses it.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // Every notification is tracked before it is posted, with its message used both as the
        // label and as a params entry.
        PLTrackingHelper trackingHelper = new PLTrackingHelper(this);
        Map<String, String> params2 = new HashMap<>();
        params2.put("label", message);
        trackingHelper.trackEvent("ShowInAppNotification", "Navigation", message, params2);

        Notification notification = builder.build();
        // The fixed id 1 means each notify replaces whatever this service showed before.
        notificationManager.notify(1, notification);
        Log.d(TAG, "Notification sent");
    }
}
