/*
 * Fires a notification with a random sentence each time this receiver gets a broadcast, and does
 * nothing when the database is absent. It picks a random table name from the "sections" column of
 * the notifications index table, then a random row from that table. The French text becomes the
 * title and the Arabic text the body. A tap opens OOpenActivity in notifications mode with both
 * texts as extras, so the activity needs no database lookup. The fixed id 2 means each new
 * sentence replaces the previous one.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class ReceiverNotification extends BroadcastReceiver {
    private static final String SQLITE_ARCHIVES_NOTIFICATIONS = "All_Tables_Notifications";

    @Override
    public void onReceive(Context context, Intent intent) {

        Random random = new Random();
        ZipDataBaseHelper database = new ZipDataBaseHelper(context);

        if (database.isDatabaseExists()) {
            ArrayList<String> MyFileList = database.getData(SQLITE_ARCHIVES_NOTIFICATIONS, "sections");
            // The index table must list at least one section, because nextInt needs a positive
            // bound; a size of 5 gives an index from 0 to 4.
            String MyFileName = MyFileList.get(random.nextInt(MyFileList.size()));

            ArrayList<String> MyFranceList = database.getData(MyFileName, "france");
            ArrayList<String> MyArabList = database.getData(MyFileName, "arab");
            // The row is drawn from the French list's size and the same index is used for the
            // Arabic list, so both columns must have matching rows.
            int MySentenceNum = random.nextInt(MyFranceList.size());

            String MyFranceSentence = MyFranceList.get(MySentenceNum);
            String MyArabSentence = MyArabList.get(MySentenceNum);

            // Notification Sound Check
            SharedPreferences MySp = context.getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
            // Sound and vibration are added only when Notifications_Sound is true; otherwise the
            // channel's own settings apply.
            boolean MyNotificationsSound = MySp.getBoolean("Notifications_Sound", false);

            // Open Activity Intent
            Intent MyOpenIntent = new Intent(context, OOpenActivity.class);
            MyOpenIntent.putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.NOTIFICATIONS_MODE);
            MyOpenIntent.putExtra(OOpenActivity.FRANCE_SENTENCE, MyFranceSentence);
            MyOpenIntent.putExtra(OOpenActivity.ARAB_SENTENCE, MyArabSentence);
            // With request code 0 and FLAG_UPDATE_CURRENT, the single PendingIntent gets this
            // sentence's extras, so a tap opens the sentence now shown.
            PendingIntent MyPendingIntent = PendingIntent.getActivity(context, 0,
                    MyOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Bitmap MyLargeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.application_notifications_large);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));
            notificationBuilder.setContentTitle(MyFranceSentence);
            notificationBuilder.setContentText(MyArabSentence);
            notificationBuilder.setSmallIcon(R.drawable.application_notification_small);
            notificationBuilder.setLargeIcon(MyLargeIcon);
            notificationBuilder.setNumber(1);
            notificationBuilder.setContentIntent(MyPendingIntent);
            notificationBuilder.setAutoCancel(true);
            if (MyNotificationsSound) {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Initialisation for Android Oreo
            initChannels(context, notificationManager);
            // Constant int
            int notificationId = 2;
            // Id 2 differs from the id 1 used for push messages, so a sentence notification never
            // replaces a push one.
            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    private void initChannels(Context context, NotificationManager notificationManager) {
        // Notification channels exist only from Android 8 (API 26). Creating an already existing
        // channel again leaves its importance unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getResources().getString(R.string.fire_channel_description));
        notificationManager.createNotificationChannel(channel);
    }
}
