/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * BMainActivity when tapped. It copies the title and body from the message's notification payload
 * and always enables sound and vibration. It posts under the fixed id 1, so a newer message
 * replaces the one shown. A new registration token is only logged.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class ServiceFirebaseMessaging extends FirebaseMessagingService {
    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Every message handled here must carry a notification payload; a data-only message makes
        // requireNonNull throw.
        RemoteMessage.Notification remoteMessageNotification = Objects.requireNonNull(remoteMessage.getNotification());
        String MyTitle = remoteMessageNotification.getTitle();
        String MyBody = remoteMessageNotification.getBody();

        Intent MyIntentActivity = new Intent(this, BMainActivity.class);
        // CLEAR_TOP closes any activities above an existing BMainActivity in the task instead of
        // stacking a second copy on top.
        MyIntentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent MyPendingIntent = PendingIntent.getActivity(this, 0,
                MyIntentActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap MyLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.application_notifications_large);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), getString(R.string.fire_channel_id));
        notificationBuilder.setContentTitle(MyTitle).setContentText(MyBody);
        notificationBuilder.setLargeIcon(MyLargeIcon).setSmallIcon(R.drawable.application_notification_small);

        notificationBuilder.setAutoCancel(true).setContentIntent(MyPendingIntent).setNumber(1);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Initialisation for Android Oreo
        initChannels(notificationManager);
        // Constant int
        int notificationId = 1;
        notificationManager.cancel(notificationId);
        // Cancelling before notify clears the old message under id 1 before posting the new one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The token itself is not logged, stored or sent anywhere.
        Log.d(FIRE_MESSAGING_TAG, "New token received");
    }

    private void initChannels(NotificationManager notificationManager) {
        // Channels are needed only from Android 8 (API 26). Creating this channel on every message
        // is harmless, because an existing channel keeps its importance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(getString(R.string.fire_channel_id),
                getString(R.string.fire_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.fire_channel_description));
        notificationManager.createNotificationChannel(channel);
    }
}
