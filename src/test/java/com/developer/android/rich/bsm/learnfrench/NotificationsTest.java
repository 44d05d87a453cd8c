/*
 * Robolectric tests for reminders and notifications. Each test drives the notification settings
 * screen, then checks the alarms held by the shadow AlarmManager and the flags in the
 * "LearnFranceDatabase" preferences. assertInterval checks the alarm count, the repeat interval
 * and all four interval flags in one call, and every interval change is checked through it.
 * openReminder fires the scheduled alarm and follows the posted notification's content intent into
 * OOpenActivity; OpenSentenceTest reuses it along with alarms and prefs. A last test feeds a push
 * message straight to the Firebase messaging service and inspects the notification it posts.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class NotificationsTest extends AppTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000. The long literal makes multiples such
     * as 12 * HOUR long arithmetic.
     */
    static final long HOUR = 60 * 60 * 1000L;
    /**
     * The four per-interval preference keys. assertInterval requires the chosen one to be true and
     * all the others false.
     */
    static final String[] FLAGS = {"Notification_One_Hour", "Notification_Six_Hour", "Notification_Twelve_Hour", "Notification_Per_Day"};

    /**
     * The tests call get(0) on this list because assertInterval already requires at most one
     * scheduled alarm.
     */
    static List<ScheduledAlarm> alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
    }

    /**
     * The tests below read id 2 for the hourly or interval reminder and id 1 for a push message.
     */
    static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Switches the hourly reminder on from its screen, lets the alarm go off and taps the reminder. */
    static OOpenActivity openReminder() throws Exception {
        start(BMainActivity.class);
        click(start(DNotificationSettingsActivity.class), R.string.notifications_one_hour);
        // Sending the alarm's PendingIntent delivers what the alarm would fire. idle then runs the
        // queued work, so notification 2 is posted before it is read.
        alarms().get(0).operation.send();
        idle();
        // Starts the screen with the intent saved inside the notification's content PendingIntent,
        // which is what a tap on the notification would launch.
        return start(OOpenActivity.class, shadowOf(notification(2).contentIntent).getSavedIntent());
    }

    /** Asserts one alarm at the interval and only its flag stored, or, for null, neither alarm nor flag. */
    static void assertInterval(String flag, long interval) {
        // A null flag means no alarm is expected; any other flag means exactly one.
        assertEquals(flag == null ? 0 : 1, alarms().size());
        if (flag != null)
            assertEquals(interval, alarms().get(0).interval);
        // The default is chosen so that a missing key fails. If a flag is expected, the default is
        // false, so the key must exist and be true. If none is expected, the default is true, so
        // the key must be stored as false.
        assertEquals(flag != null, prefs().getBoolean("Notifications_State", flag == null));
        // The key doubles as the assertion message, so a failure names the wrong flag. A missing
        // key reads as false.
        for (String each : FLAGS)
            assertEquals(each, each.equals(flag), prefs().getBoolean(each, false));
    }

    @Test
    public void notificationSettingsScheduleAndStopTheReminder() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_settings);
        CSettingsActivity settings = next(main);
        click(settings, R.string.settings_notifications);
        DNotificationSettingsActivity screen = next(settings);

        // Choosing an interval starts the reminder right away, without a separate switch-on step.
        click(screen, R.string.notifications_six_hours);
        assertInterval("Notification_Six_Hour", 6 * HOUR);
        // The description joins the interval text and the sound text with a newline. Sound was
        // never enabled here, so the "without sound" text is expected.
        assertEquals(screen.getString(R.string.notifications_six_hours_descriptions) + "\n"
                + screen.getString(R.string.notifications_without_sound_descriptions), text(screen, R.id.notifications_descriptions));

        // While a reminder runs, the on/off button stops it. The alarm is removed and every flag
        // is stored as false.
        click(screen, R.string.notifications_on_off);
        assertInterval(null, 0);
    }

    @Test
    public void eachIntervalStoresOnlyItsFlagAndKeepsTheSound() throws Exception {
        start(BMainActivity.class);
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        click(screen, R.string.notifications_one_hour);
        assertInterval("Notification_One_Hour", HOUR);
        click(screen, R.string.notifications_without_sound);

        // assertInterval requires exactly one alarm, so switching intervals must replace the
        // alarm, not add a second one.
        click(screen, R.string.notifications_twelve_hours);
        assertInterval("Notification_Twelve_Hour", 12 * HOUR);
        click(screen, R.string.notifications_per_day);
        assertInterval("Notification_Per_Day", AlarmManager.INTERVAL_DAY);
        // The daily alarm's first trigger is read in the default time zone and must fall on
        // exactly 20:00.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(20, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));
        assertTrue(prefs().getBoolean("Notifications_Sound", false));
        assertEquals(screen.getString(R.string.notifications_day_descriptions) + "\n"
                + screen.getString(R.string.notifications_with_sound_descriptions), text(screen, R.id.notifications_descriptions));
    }

    @Test
    public void stopButtonTogglesAndSoundWaitsForNotifications() throws Exception {
        start(BMainActivity.class);
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        // Sound is pressed before any reminder exists. The result is a toast and a sound flag
        // stored as false; the default of true means the key must be present.
        click(screen, R.string.notifications_without_sound);
        assertEquals(screen.getString(R.string.notifications_turn_on_first), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("Notifications_Sound", true));

        // With nothing running, the on/off button starts the daily interval.
        click(screen, R.string.notifications_on_off);
        assertInterval("Notification_Per_Day", AlarmManager.INTERVAL_DAY);
        click(screen, R.string.notifications_without_sound);

        // A screen opened later shows the stored state.
        screen = start(DNotificationSettingsActivity.class);
        assertEquals(screen.getString(R.string.notifications_with_sound), text(screen, R.id.notifications_sound));
        // The chosen daily button is drawn from design_button_two and the unchosen hourly button
        // from design_button_one.
        assertEquals(R.drawable.design_button_two, shadowOf(screen.findViewById(R.id.notifications_day).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.design_button_one, shadowOf(screen.findViewById(R.id.notifications_hour).getBackground()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.notifications_day_descriptions) + "\n"
                + screen.getString(R.string.notifications_with_sound_descriptions), text(screen, R.id.notifications_descriptions));

        // Stopping also clears the sound flag, and the sound button goes back to its "without
        // sound" label.
        click(screen, R.string.notifications_on_off);
        assertInterval(null, 0);
        assertFalse(prefs().getBoolean("Notifications_Sound", true));
        assertEquals(screen.getString(R.string.notifications_stop_descriptions), text(screen, R.id.notifications_descriptions));
        assertEquals(screen.getString(R.string.notifications_without_sound), text(screen, R.id.notifications_sound));
    }

    @Test
    public void reminderShowsAPairFromANotificationTable() throws Exception {
        OOpenActivity open = openReminder();

        Notification reminder = notification(2);
        String france = reminder.extras.getString(Notification.EXTRA_TITLE);
        String arab = reminder.extras.getString(Notification.EXTRA_TEXT);
        // Each row of the sections column in All_Tables_Notifications names a table. The pair
        // passes if any of those tables has the French text at some row and the Arabic text at
        // that same row.
        ZipDataBaseHelper data = new ZipDataBaseHelper(open);
        boolean found = false;
        for (String table : data.getData("All_Tables_Notifications", "sections")) {
            // indexOf finds only the first matching row, and |= keeps a match found in an earlier
            // table.
            int row = data.getData(table, "france").indexOf(france);
            found |= row >= 0 && data.getData(table, "arab").get(row).equals(arab);
        }
        assertTrue(france + " / " + arab, found);
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
        assertEquals(france, text(open, R.id.open_france));
        assertEquals(arab, text(open, R.id.open_arab));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheMainScreen() {
        Bundle message = new Bundle();
        // RemoteMessage reads the notification title and body from these gcm.notification keys of
        // the bundle.
        message.putString("gcm.notification.title", "Nouvelle leçon");
        message.putString("gcm.notification.body", "Les voyages");
        // onMessageReceived is called directly on a created service, so no messaging delivery is
        // involved.
        Robolectric.buildService(ServiceFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(message));

        Notification push = notification(1);
        assertEquals("Nouvelle leçon", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Les voyages", push.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        // Tapping the push notification targets BMainActivity.
        assertEquals(BMainActivity.class.getName(), tap.getComponent().getClassName());
    }
}
