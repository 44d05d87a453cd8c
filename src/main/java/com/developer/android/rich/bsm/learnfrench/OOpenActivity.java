/*
 * Shows one French sentence and its Arabic translation, taken from intent extras in notifications
 * mode or from the bundled database by table name and row index in any other mode. The French text
 * can be spoken by a TextToSpeech engine that is rebuilt in onResume and released in onDestroy.
 * Both texts can be copied or shared, and the screen can open sound settings or switch sentence
 * notifications off. Lasting state lives in the "LearnFranceDatabase" preferences, including an ad
 * counter. An interstitial is preloaded in onCreate and shown on back only when that counter is a
 * multiple of 3.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Launch extras: SENTENCES_MODE is required. NOTIFICATIONS_MODE also needs FRANCE_SENTENCE and
 * ARAB_SENTENCE. Any other mode needs SENTENCES_TABLE and SENTENCES_NUM, which getInt reads as 0
 * when absent.
 */
public class OOpenActivity extends AppCompatActivity {
    private static final String OPEN_ACTIVITY_TAG = "OPEN_TAG";
    public static final String WIDGET_MODE = "Widget";
    public static final String NOTIFICATIONS_MODE = "Notifications";
    public static final String SENTENCES_TABLE = "SentencesTable";
    public static final String SENTENCES_NUM = "SentencesNum";
    public static final String SENTENCES_MODE = "SentencesMode";
    public static final String FRANCE_SENTENCE = "FranceSentences";
    public static final String ARAB_SENTENCE = "ArabSentences";

    private ZipBaseClass base;
    private Button btnNotifications;
    /**
     * Replaced in onResume, so every method reaches the current engine only through this field.
     */
    private TextToSpeech speech;
    private FrameLayout adContainerView;
    /**
     * openSpeech, openCopy and openShare read these views back, so the text set in onCreate is
     * what gets spoken, copied and shared.
     */
    private TextView editFrance, editArab;
    /**
     * Null until an interstitial finishes loading, and null again after it is shown or fails to
     * load; showInterstitialAd checks it before use.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        // Full Screen Mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Content View
        setContentView(R.layout.o_open_activity);
        // Toolbar Title
        Toolbar MyOpenToolbar = findViewById(R.id.open_toolbar);
        setSupportActionBar(MyOpenToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.open_details));
        // Get Table Name & Num Sentence
        Bundle MyOpenExtra = getIntent().getExtras();
        // Launching without any extras throws NullPointerException here.
        Objects.requireNonNull(MyOpenExtra);
        String SentencesMode = MyOpenExtra.getString(SENTENCES_MODE);
        // Get Base Class
        base = new ZipBaseClass(getApplicationContext());
        String MyFrance, MyArab;
        // WIDGET_MODE and every other value except NOTIFICATIONS_MODE take the database branch; a
        // missing SENTENCES_MODE makes this equals call throw.
        if (SentencesMode.equals(NOTIFICATIONS_MODE)) {
            MyFrance = MyOpenExtra.getString(FRANCE_SENTENCE);
            MyArab = MyOpenExtra.getString(ARAB_SENTENCE);
        } else {
            String MyFile = MyOpenExtra.getString(SENTENCES_TABLE);
            int MySentenceNum = MyOpenExtra.getInt(SENTENCES_NUM);
            // Get base databases
            ZipDataBaseHelper database = new ZipDataBaseHelper(getApplicationContext());
            try {
                // An IOException is only printed, and reading goes on against whatever database is
                // already on the device.
                database.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both columns come from the same table and are read with the same index, so the code
            // relies on their rows lining up.
            ArrayList<String> MyDataFrance = database.getData(MyFile, "france");
            ArrayList<String> MyDataArab = database.getData(MyFile, "arab");

            // An index past the end falls back to the first row after a warning. For example,
            // index 12 in a 10-row table shows row 0.
            if (MySentenceNum >= MyDataFrance.size()) {
                base.longMessage(getString(R.string.base_error));
                MySentenceNum = 0;
            }

            MyFrance = MyDataFrance.get(MySentenceNum);
            MyArab = MyDataArab.get(MySentenceNum);
        }
        editFrance = findViewById(R.id.open_france);
        editArab = findViewById(R.id.open_arab);
        btnNotifications = findViewById(R.id.open_notifications);
        editFrance.setText(MyFrance);
        editArab.setText(MyArab);
        // Widget launches hide the notifications toggle, while the other modes keep it.
        if (SentencesMode.equals(WIDGET_MODE)) {
            btnNotifications.setVisibility(View.GONE);
        }
        // Get TTS
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        // Get Speech Speed
        float MySpeed = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE).getFloat("Speech_Speed", 0.8f);
        // Speech_Speed falls back to 0.8 when it was never stored, a little slower than the
        // engine's normal rate of 1.0.
        speech.setSpeechRate(MySpeed);
        // Notifications Button Mode
        notificationsButtonMode();
        // Ads Code
        MobileAds.initialize(this, initializationStatus -> {
            // Get Number add
            int MyShowAdsNum = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("Show Ad num", 1);
            // Get Consent State
            int MyConsentState = getAdMobEUConsentState();

            // 0 and 1 allow personalized ads, 2 and 3 only non-personalized ones
            if (MyConsentState == 0 || MyConsentState == 1) {
                createPersonalizedBannerAd();
                // The counter only decides whether to preload here; onBackPressed reads it again
                // to decide whether to show. For example, counter 3 loads an interstitial now and
                // shows it on back.
                if (MyShowAdsNum % 3 == 0) {
                    createPersonalizedInterstitialAd();
                }
            } else if (MyConsentState == 2 || MyConsentState == 3) {
                createNonPersonalizedBannerAd();
                if (MyShowAdsNum % 3 == 0) {
                    createNonPersonalizedInterstitialAd();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stop speech if it's on
        if (speech.isSpeaking()) {
            speech.stop();
        }
        // Get number ad
        int MyNumAd = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("Show Ad num", 1);
        // Check if interstitial ad and show it
        if (MyNumAd % 3 == 0) {
            // On a multiple of 3 the counter is not advanced here; it advances in
            // onAdShowedFullScreenContent, so it stays put until an ad is really shown. Otherwise
            // it steps at once, e.g. 4 becomes 5.
            showInterstitialAd();
        } else {
            // Add num
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Full Screen Mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Get TTS, shutting down the one it replaces
        speech.shutdown();
        // Rebuilding the engine on each resume picks up a Speech_Speed changed in the sound
        // settings screen. The old engine is shut down first so its service connection is
        // released.
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        // Get Speech Speed
        float MySpeed = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE).getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(MySpeed);

        // Notifications Button Mode
        notificationsButtonMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop speech if it's on
        if (speech.isSpeaking()) {
            // Speech is cut off when the screen is no longer visible, but the engine itself is
            // kept until onDestroy.
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine, so the field must not be used for speech after this.
        speech.shutdown();
    }

    private int getAdMobEUConsentState() {
        // Returns the stored consent code, or 0 when none was stored, which the ads callback
        // treats as allowing personalized ads. Values outside 0 to 3 load no ads at all.
        return getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        // Get ad counter from sharedPreferences
        SharedPreferences MyInfo = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        // Reads the counter with a default of 0 here and adds one, wrapping at 100 to 1 instead of
        // 0. For example, 98 becomes 99 and 99 becomes 1.
        int AdNum = MyInfo.getInt("Show Ad num", 0);
        // Increase the number and wrap it around at 100
        AdNum++;
        if (AdNum >= 100) {
            AdNum = 1;
        }
        // Get Shared Preferences Editor
        SharedPreferences.Editor editor = MyInfo.edit();
        // Adding keys to be stored
        editor.putInt("Show Ad num", AdNum);
        // Apply changes
        editor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {
        float density = getResources().getDisplayMetrics().density;
        // The banner width is the screen width in dp. For example, 1080 px at density 2.75 gives
        // 392 dp after the int cast drops the fraction.
        int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        adContainerView = findViewById(R.id.open_banner);
        // The container stays hidden until the listener reports a loaded ad and is hidden again on
        // failure, so a failed request takes no room in the layout.
        adContainerView.setVisibility(View.GONE);
        AdView MyAdView = new AdView(this);
        MyAdView.setAdUnitId(getString(R.string.admob_banner));
        MyAdView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(MyAdView);
        MyAdView.loadAd(adRequest);
        MyAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPersonalizedBannerAd() {
        // A request with no network extras is the personalized variant; the non-personalized
        // methods differ only by the npa bundle.
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAdForOne(adRequest);
    }

    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous and MyInterstitialAd is set only in onAdLoaded, so a back press
        // before loading finishes shows nothing.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(OPEN_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field lets each loaded ad show at most once, and
                                // advancing the counter moves it off the multiple of 3.
                                MyInterstitialAd = null;
                                replaceAdsNum();
                                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(OPEN_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // When no ad is loaded, only a debug line is logged and the back navigation goes on
        // without an ad.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(OOpenActivity.this);
        } else {
            Log.d("OPEN_TAG", "Interstitial ad wasn't ready yet.");
        }
    }

    private void notificationsButtonMode() {
        SharedPreferences sp = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        // The button's label and background mirror Notifications_State, which defaults to off. It
        // is refreshed after each toggle and on every resume.
        if (sp.getBoolean("Notifications_State", false)) {
            btnNotifications.setText(R.string.open_stop_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_one);
        } else {
            btnNotifications.setText(R.string.settings_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_two);
        }
    }

    public void openNotifications(View v) {
        SharedPreferences sp = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE);
        boolean MyNotificationsState = sp.getBoolean("Notifications_State", false);
        // Get alarm Manager
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Get Intent
        Intent i = new Intent(getApplicationContext(), ReceiverNotification.class);
        // Check if notifications is on
        if (MyNotificationsState) {
            // The PendingIntent is built for the same receiver class with request code 0, so
            // AlarmManager.cancel removes any alarm set with an equal PendingIntent.
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pi);
            // Update Shared Preferences
            SharedPreferences.Editor editor = getSharedPreferences("LearnFranceDatabase", Context.MODE_PRIVATE).edit();
            // The master flag is cleared together with every interval choice and the sound flag,
            // so no interval or sound setting stays on.
            editor.putBoolean("Notifications_State", false);
            editor.putBoolean("Notification_One_Hour", false);
            editor.putBoolean("Notification_Six_Hour", false);
            editor.putBoolean("Notification_Twelve_Hour", false);
            editor.putBoolean("Notification_Per_Day", false);
            editor.putBoolean("Notifications_Sound", false);
            // Apply changes
            editor.apply();
            Toast.makeText(this, getString(R.string.notifications_stop_done), Toast.LENGTH_SHORT).show();
        } else {
            // When notifications are off, enabling them is left to the settings screen, and
            // onResume refreshes this button on return.
            Intent MyOpenNotifications = new Intent(this, DNotificationSettingsActivity.class);
            startActivity(MyOpenNotifications);
        }
        // Notifications Button Mode
        notificationsButtonMode();
    }

    public void openSpeech(View v) {
        if (speech.isSpeaking()) {
            speech.stop();
        }
        String MyFrance = editFrance.getText().toString();
        // QUEUE_FLUSH drops anything still queued. "fr" is only the utterance id; the language
        // comes from base.getLocale() when the engine starts.
        speech.speak(MyFrance, TextToSpeech.QUEUE_FLUSH, null, "fr");
    }

    public void openSoundSettings(View v) {
        Intent MyOpenSoundSettings = new Intent(this, ESoundSettingsActivity.class);
        startActivity(MyOpenSoundSettings);
    }

    public void openCopy(View v) {
        // Copying runs only when base.isConnected() returns true. Otherwise a long message is
        // shown and the clipboard is left alone.
        if (base.isConnected()) {
            // The text is the French line, the Arabic line, a blank line, the divider, two share
            // lines and the app link; openShare builds the same text.
            String MySentence = editFrance.getText().toString() + "\n" + editArab.getText().toString() + "\n\n"
                    + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText(getString(R.string.app_name), MySentence);
            myClipboard.setPrimaryClip(myClip);
            base.shortMessage(getString(R.string.base_copy_done));
        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void openShare(View v) {
        if (base.isConnected()) {
            String MySentence = editFrance.getText().toString() + "\n" + editArab.getText().toString() + "\n\n"
                    + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1)
                    + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, MySentence);
            // The chooser lets the user pick the target app each time instead of using a default.
            Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.main_share_by));
            startActivity(shareIntent);
        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void openClose(View v) {
        // Closing goes through onBackPressed, so it applies the same speech stop and ad-counter
        // logic as the back key.
        onBackPressed();
    }
}
