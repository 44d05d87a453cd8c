/*
 * Lets the user choose how often reminder notifications fire (every one, six or twelve hours, or
 * daily) and whether they play sound. Each choice is stored as a boolean flag in the
 * "LearnFranceDatabase" shared preferences. Each frequency or stop handler cancels or replaces a
 * repeating AlarmManager broadcast to ReceiverNotification, writes the flags, then calls
 * loadNotificationsSettings to redraw the buttons and description from the stored flags. Every
 * PendingIntent here uses request code 0 and the same explicit intent, so a cancel with an equal
 * PendingIntent removes whichever alarm an earlier handler scheduled. Separately, onCreate loads
 * an interstitial ad whose personalization follows a stored consent value, and the ad is shown on
 * back navigation.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Objects;

public class DNotificationSettingsActivity extends AppCompatActivity {

    /**
     * Log tag used only by the interstitial ad loading and showing code.
     */
    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";

    /**
     * Rebuilt by loadNotificationsSettings as a frequency line followed by a sound line, or as the
     * stop text alone when notifications are off.
     */
    private TextView description;
    private Button button_oneHour;
    private Button button_sixHours;
    private Button button_twelveHours;
    private Button button_day;
    private Button button_stop;
    private Button button_sound;

    /**
     * Master on/off and sound flags; both read as false when absent, so a fresh install shows
     * notifications off and silent.
     */
    public static final String DATABASE_NOTIFICATIONS_STATE = "Notifications_State";
    public static final String DATABASE_NOTIFICATIONS_SOUND = "Notifications_Sound";

    /**
     * Frequency keys; every writer in this class sets at most one of these four to true.
     */
    public static final String DATABASE_NOTIFICATIONS_ONE = "Notification_One_Hour";
    public static final String DATABASE_NOTIFICATIONS_SIX = "Notification_Six_Hour";
    public static final String DATABASE_NOTIFICATIONS_TWELVE = "Notification_Twelve_Hour";
    public static final String DATABASE_NOTIFICATIONS_DAY = "Notification_Per_Day";

    /**
     * Used here only to show the "turn on first" message from notificationsSound.
     */
    private ZipBaseClass base;

    //the interstitial ad shown when leaving the screen
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Immersive sticky mode hides the navigation bar; the same flags are set again in onResume
        // so the bar is hidden again when the user comes back to this screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.d_notification_settings_activity);

        //Initialise the toolbar
        Toolbar toolbar = findViewById(R.id.notifications_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException at once if the theme gives no action bar, instead of failing
        // at setTitle.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getString(R.string.settings_notifications));
        actionBar.setDisplayHomeAsUpEnabled(true);

        description = findViewById(R.id.notifications_descriptions);
        button_oneHour = findViewById(R.id.notifications_hour);
        button_sixHours = findViewById(R.id.notifications_six_hour);
        button_twelveHours  = findViewById(R.id.notifications_twelve_hour);
        button_day = findViewById(R.id.notifications_day);
        button_stop = findViewById(R.id.notifications_stop);
        button_sound = findViewById(R.id.notifications_sound);

        base = new ZipBaseClass(getApplicationContext());

        // Must run after the findViewById calls above, because it writes backgrounds and text into
        // those views.
        loadNotificationsSettings();


        // Ads are requested only from the SDK initialization callback. Consent 2 or 3 gives a
        // non-personalized request, 0 (the default when the key is missing) or 1 gives a
        // personalized one, and any other value loads no ad, so MyInterstitialAd stays null.
        MobileAds.initialize(this, initializationStatus -> {

            int adMobEUConsentState = getAdMobEUConsentState();

            switch (adMobEUConsentState) {

                case 3:
                case 2: {

                    createNonPersonalizedInterstitialAd();

                    break;
                }
                case 1: {

                    createPersonalizedInterstitialAd();

                    break;
                }
                case 0: {

                    createPersonalizedInterstitialAd();

                    break;
                }
            }

        });

    }

    @Override
    public void onBackPressed() {

        // The ad is shown after the default back handling. If no ad has loaded yet, or it was
        // already shown, showInterstitialAd only logs.
        super.onBackPressed();

        //display the full-screen interstitial ad
        showInterstitialAd();

    }

    @Override
    protected void onResume() {

        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    /**
     * Redraws the screen from the six stored flags. design_button_two marks the selected option
     * and design_button_one an unselected one. Example: state on, six-hour on and sound off
     * highlights the six-hour button and leaves stop plain. The description then becomes the
     * six-hour text, a newline and the without-sound text.
     */
    private void loadNotificationsSettings() {

        boolean notificationsState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean soundState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        boolean isOneHour = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        boolean isSixHour = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        boolean isTwelveHour = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        boolean isDay = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_DAY, false);

        if (notificationsState) {

            button_stop.setBackgroundResource(R.drawable.design_button_one);

            if (isOneHour) {

                description.setText(getString(R.string.notifications_one_hour_descriptions));

                button_oneHour.setBackgroundResource(R.drawable.design_button_two);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (isSixHour) {

                description.setText(getString(R.string.notifications_six_hours_descriptions));

                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_two);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (isTwelveHour) {

                description.setText(getString(R.string.notifications_twelve_hours_descriptions));

                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_two);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (isDay) {

                description.setText(getString(R.string.notifications_day_descriptions));

                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_two);

            }

            // Must come after the frequency branch because it appends to the description text that
            // branch just set.
            if (soundState) {

                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));
                description.setText(description.getText() + "\n" + getString(R.string.notifications_with_sound_descriptions));

            } else {

                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));
                description.setText(description.getText() + "\n" + getString(R.string.notifications_without_sound_descriptions));

            }

        } else {

            // When notifications are off, every frequency button is plain and stop is highlighted.
            // The sound button still shows the stored sound flag, but no sound line is added to
            // the description.
            button_oneHour.setBackgroundResource(R.drawable.design_button_one);
            button_sixHours.setBackgroundResource(R.drawable.design_button_one);
            button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
            button_day.setBackgroundResource(R.drawable.design_button_one);

            button_stop.setBackgroundResource(R.drawable.design_button_two);

            description.setText(getString(R.string.notifications_stop_descriptions));

            if (soundState) {
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));
            }

        }

    }

    /**
     * Shared by the one, six and twelve hour handlers. It replaces any existing alarm with a
     * repeating one every TIME milliseconds, then stores state on, the three given flags, day off
     * and the given sound flag. Example: notificationsSixHour passes 6 ×
     * AlarmManager.INTERVAL_HOUR = 21,600,000 ms.
     */
    private void setNotifications(long TIME, boolean isOneHour, boolean isSixHour, boolean isTwelveHour, boolean soundState) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        // The cancel matches on an equal intent and request code 0, so it removes an alarm set by
        // any handler in this class, including the daily one.
        alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime(), TIME,
                PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);

        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, isOneHour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, isSixHour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, isTwelveHour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);

        editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, soundState);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // That is why the loadNotificationsSettings call just below already sees the new values.
        editor.apply();

        loadNotificationsSettings();

    }

    private int getAdMobEUConsentState() {
        // Returns 0 when the consent key has never been written, which onCreate treats as
        // personalized.
        return getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("EU Consent", 0);
    }

    private Bundle getBundleAds() {

        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads. It is attached only by
        // createNonPersonalizedInterstitialAd.
        extras.putString("npa", "1");

        return extras;

    }

    private void createPersonalizedInterstitialAd() {

        AdRequest personalizedAdRequest = new AdRequest.Builder().build();

        loadInterstitialAdForOne(personalizedAdRequest);

    }

    private void createNonPersonalizedInterstitialAd() {

        AdRequest nonPersonalizedAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        loadInterstitialAdForOne(nonPersonalizedAdRequest);

    }

    /**
     * Loads one interstitial for the ad unit id in the string resources. On success the ad is kept
     * in MyInterstitialAd until it is shown; on failure the field is set to null.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {

        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                MyInterstitialAd = interstitialAd;

                Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        // Clearing the field after the ad is shown means a second back press
                        // cannot show the same ad object again; showInterstitialAd then only logs.
                        MyInterstitialAd = null;

                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");

                    }

                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");

                Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());

                MyInterstitialAd = null;

            }

        });

    }

    public void showInterstitialAd() {

        // A null field covers three cases: the load has not finished, the load failed, or the ad
        // was already shown.
        if (MyInterstitialAd != null) {

            MyInterstitialAd.show(this);

        } else {

            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");

        }

    }

    public void notificationsOneHour(View view) {

        //1 hour in milliseconds
        long TIME = AlarmManager.INTERVAL_HOUR;
        boolean isOneHour = true;
        boolean isSixHour = false;
        boolean isTwelveHour = false;

        // Reads the current sound flag and passes it through, so changing the frequency keeps the
        // user's sound choice.
        boolean soundState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        setNotifications(TIME, isOneHour, isSixHour, isTwelveHour, soundState);

    }

    public void notificationsSixHour(View view) {

        //6 hours in milliseconds
        long TIME = AlarmManager.INTERVAL_HOUR * 6;
        boolean isOneHour = false;
        boolean isSixHour = true;
        boolean isTwelveHour = false;

        // Reads the sound flag for the same reason as the one-hour handler, so switching to six
        // hours keeps it unchanged.
        boolean soundState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        setNotifications(TIME, isOneHour, isSixHour, isTwelveHour, soundState);

    }

    public void notificationsTwelveHour(View view) {

        //12 hours in milliseconds
        long TIME = AlarmManager.INTERVAL_HALF_DAY;
        boolean isOneHour = false;
        boolean isSixHour = false;
        boolean isTwelveHour = true;

        // Reads the sound flag for the same reason as the other interval handlers, so switching to
        // twelve hours keeps it unchanged.
        boolean soundState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        setNotifications(TIME, isOneHour, isSixHour, isTwelveHour, soundState);

    }

    /**
     * Schedules a daily alarm that starts today at 20:00:00 local time and repeats every
     * AlarmManager.INTERVAL_DAY. If it is already past 20:00, the start time is in the past and
     * AlarmManager delivers the first broadcast right away. The sound flag is not written, so the
     * user's sound choice is kept.
     */
    public void notificationsDay(View view) {

        AlarmManager alarmManager =  (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Only hour, minute and second are set, so the date stays today and the current
        // milliseconds stay in the trigger time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();

        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);

        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);

        editor.apply();

        loadNotificationsSettings();

    }

    /**
     * Works as a toggle on the stored state flag. When notifications are on, it cancels the alarm
     * and clears every flag, including sound. When they are off, it schedules the same 20:00 daily
     * alarm as notificationsDay and stores day on with sound off.
     */
    public void notificationsStop(View view) {

        boolean notificationsState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);

        AlarmManager alarmManager =  (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        if (notificationsState) {

            // Cancelling with an equal PendingIntent removes the alarm whichever frequency handler
            // created it.
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();

            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, false);

            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

            editor.apply();

        } else {

            if (alarmManager != null) {
                alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();

            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);

            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
            // Unlike notificationsDay, this path resets sound to off when it turns notifications
            // on.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

            editor.apply();

        }

        // Runs after both branches, so the screen shows the new on or off state either way.
        loadNotificationsSettings();

    }

    /**
     * Flips only the stored sound flag and redraws; the scheduled alarm is not touched. When
     * notifications are off, the flag is left unchanged and the user gets the "turn on first"
     * message instead.
     */
    public void notificationsSound(View view) {

        boolean notificationsState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean soundState = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        if (notificationsState) {

            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, !soundState);
            editor.apply();

            loadNotificationsSettings();

        } else {

            base.longMessage(getString(R.string.notifications_turn_on_first));

        }

    }

    /**
     * Sends this button through onBackPressed, so leaving by this button also tries to show the
     * interstitial ad.
     */
    public void notificationsBack(View view) {

       onBackPressed();

    }

}
