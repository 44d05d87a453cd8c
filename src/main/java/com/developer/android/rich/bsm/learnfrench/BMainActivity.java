/*
 * Runs the main menu of a French-learning app: it seeds default settings on first launch and
 * prepares a local database. It also builds a text-to-speech dialog and several yes/no dialogs,
 * reads ads, a banner, a message link and a blacklist from Firebase Realtime Database, and runs
 * the EU consent check before loading an AdMob adaptive banner. Most state is shared through the
 * SharedPreferences file named by DATABASE_BASE, which holds the "Chat BLOCKED" flag,
 * "Admob_Consent", "Speech_Speed", the two usernames and "Old_Link". Lifecycle methods and click
 * handlers read these keys; the consent, blacklist and banner callbacks write them. onCreate must
 * run first, because the views, dialogs, lists and speech engine it creates are used by onStart,
 * onResume and every public method taking a View, the signature of layout click handlers.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

/**
 * Silences deprecation warnings for calls used throughout the class, such as setSystemUiVisibility
 * and its immersive flags.
 */
@SuppressWarnings("deprecation")
public class BMainActivity extends AppCompatActivity {

    /**
     * Passed to speak as the utterance id, not as the language; the spoken language comes from
     * baseClass.getLocale() in the init callbacks.
     */
    public static final String BASE_SPEECH_CODE = "fr";
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";
    /**
     * Root child in the realtime database under which the "Messages" node read by isMessage and
     * the "My Banner" node read by loadMyBanner live.
     */
    public static final String FIRE_BASE = "Learn France Language";

    /**
     * Name of the main preferences file, holding settings, usernames, consent flags, "Old_Link"
     * and the "Chat BLOCKED" flag.
     */
    public static final String DATABASE_BASE = "LearnFranceDatabase";
    /**
     * Separate preferences file that holds only the "IsFirstUse" flag, checked once per onCreate.
     */
    public static final String DATABASE_FIRST = "LearnFranceFirst";
    /**
     * Int key for the consent outcome as this class writes it: 0 outside the EEA, 1 personalized,
     * 2 non-personalized, 3 unknown.
     */
    public static final String DATABASE_ADMOB_EU_CONSENT = "EU Consent";
    /**
     * Int key seeded with 1 by createDatabase.
     */
    public static final String DATABASE_SHOW_ADS = "Show Ad num";

    /**
     * Chat and training buttons, hidden by isUserBlocked while block_message is shown in their
     * place.
     */
    private Button main_chat, main_training;
    private TextView block_message;

    /**
     * Replaced by a fresh engine on every onResume, so lambdas read the field at call time and
     * always reach the newest engine.
     */
    private TextToSpeech speech;
    /**
     * dialogWait covers the consent lookup on a connected launch without stored consent;
     * dialogSpeech is opened by mainSpeech.
     */
    private Dialog dialogSpeech, dialogWait;
    private ZipBaseClass baseClass;

    private String france_username, arab_username;
    private FirebaseAuth registerAuth;

    /**
     * Filled by the one-shot read in onStart; until that read returns it is empty, so the
     * blacklist checks in mainPublicChat and mainTraining pass.
     */
    private ArrayList<String> blackList;
    /**
     * Holds "default" from the constructor until onCreate replaces it with the device's
     * ANDROID_ID, the value compared with blacklist entries.
     */
    private String userID;

    /**
     * Four parallel lists filled by loadPersonalAd: entries at the same index describe one ad, so
     * they must always be cleared and appended together.
     */
    private ArrayList<String> my_ad_array_name, my_ad_array_desc, my_ad_array_img, my_ad_array_link;
    /**
     * Index of the ad on display; loadPersonalAd picks it at random and myAdBack/myAdNext move it
     * by one.
     */
    private int my_ad_num;
    /**
     * Target opened by the more-apps dialog's OK button; it starts as a developer store page and
     * is replaced by the link of whichever ad is shown.
     */
    private String my_ad_link;
    private Dialog moreAppsDialog;
    private LinearLayout my_ad_layout;
    private TextView my_ad_name, my_ad_description;
    private ImageView my_ad_img;

    /**
     * Filled together by loadMyBanner and null until its read returns; myBannerClick relies on the
     * null check to handle taps that come before then.
     */
    private String my_banner_link_img, my_banner_link_base, my_banner_state, my_banner_link_state;
    private ImageView my_banner_img;

    private FrameLayout adContainerView;
    /**
     * Held in a field so onConsentFormLoaded can show the form that requestConsent built.
     */
    private ConsentForm form;

    /**
     * Sets defaults before onCreate; my_ad_num 0 keeps myAdBack at the start boundary if no ads
     * load.
     */
    public BMainActivity(){
        my_ad_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
        my_ad_num = 0;
        userID = "default";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; the same flags are reapplied in
        // onResume and whenever any dialog here is cancelled or dismissed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.b_main_activity);

        /* Toolbar Section */
        Toolbar main_toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(main_toolbar);
        // setSupportActionBar has just installed the toolbar, so requireNonNull only guards the
        // contract; a null here would throw at once.
        ActionBar main_action = Objects.requireNonNull(getSupportActionBar());
        main_action.setTitle(getString(R.string.app_name));

        /* SavedPreferences Section */
        SharedPreferences base_preferences = getSharedPreferences(DATABASE_FIRST, MODE_PRIVATE);
        // The default true makes a fresh install take this branch; defaults are written before the
        // flag is cleared, so later launches skip createDatabase and keep the user's settings.
        if (base_preferences.getBoolean("IsFirstUse", true)){
            createDatabase();
            SharedPreferences.Editor base_preferences_editor = base_preferences.edit();
            base_preferences_editor.putBoolean("IsFirstUse", false);
            base_preferences_editor.apply();
        }
        /* Database Section*/
        ZipDataBaseHelper myDBHelper = new ZipDataBaseHelper(getApplicationContext());
        // Runs on every launch; an IOException is only printed and the screen goes on to build the
        // rest of the UI.
        try {
            myDBHelper.createDatabase();
        } catch (IOException e){
            e.printStackTrace();
        }
        /* UserID Section */
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        /* Black List */
        blackList = new ArrayList<>();
        /* My Personal Ad Section*/
        my_ad_layout = findViewById(R.id.my_ad_layout);
        my_ad_name = findViewById(R.id.my_ad_name);
        my_ad_description = findViewById(R.id.my_ad_description);
        my_ad_img = findViewById(R.id.my_ad_image);
        my_ad_array_name = new ArrayList<>();
        my_ad_array_desc = new ArrayList<>();
        my_ad_array_img = new ArrayList<>();
        my_ad_array_link = new ArrayList<>();

        /* Blocked Main Views Section */
        main_chat = findViewById(R.id.main_chat);
        main_training = findViewById(R.id.main_training);
        block_message = findViewById(R.id.main_block_message);
        /* Base Class Section */
        baseClass = new ZipBaseClass(getApplicationContext());
        /* Dialog Section */
        dialogWait = new Dialog(this);
        // Not cancelable by an outside touch; the consent callbacks dismiss it, and back presses
        // can still cancel it.
        dialogWait.setContentView(R.layout.private_dialog_wait);
        dialogWait.setCanceledOnTouchOutside(false);
        dialogWait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialogWait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        /* Speech Section*/
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // Any status other than TextToSpeech.ERROR sets the language from baseClass; on error
            // only a short message is shown and the engine stays on its default language.
            if (status != TextToSpeech.ERROR)
                speech.setLanguage(baseClass.getLocale());
            else
                baseClass.shortMessage(getString(R.string.base_speech_error));
        });
        // Falls back to 0.8 when the key is absent, the same value createDatabase seeds.
        SharedPreferences speech_base_setting = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        speech.setSpeechRate(speech_base_setting.getFloat("Speech_Speed", 0.8f));

        /* Dialog Speech Section */
        dialogSpeech = new Dialog(this);
        dialogSpeech.setContentView(R.layout.private_dialog_speech);
        dialogSpeech.setCanceledOnTouchOutside(false);

        EditText dialog_speech_edit = dialogSpeech.findViewById(R.id.dialog_speech_edit);
        Button dialog_speech_speech = dialogSpeech.findViewById(R.id.dialog_speech_speech);
        Button dialog_speech_cancel = dialogSpeech.findViewById(R.id.dialog_speech_close);

        // Rereads the rate each time the dialog opens so a speed changed in settings takes effect
        // without recreating the activity, and clears the previous text.
        dialogSpeech.setOnShowListener(dialog -> {
            speech.setSpeechRate(getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getFloat("Speech_Speed", 0.8f));
            dialog_speech_edit.setText("");
        });

        dialog_speech_cancel.setOnClickListener(v -> dialogSpeech.cancel());

        // Stopping first and speaking with QUEUE_FLUSH both make a new tap replace any speech in
        // progress instead of queueing after it.
        dialog_speech_speech.setOnClickListener(v -> {
            if (speech.isSpeaking())
                speech.stop();
            String text = dialog_speech_edit.getText().toString();
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, BASE_SPEECH_CODE);
        });

        dialogSpeech.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialogSpeech.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        /* Dialog More Ads */
        moreAppsDialog = new Dialog(this);
        moreAppsDialog.setContentView(R.layout.private_dialog_base);
        moreAppsDialog.setCanceledOnTouchOutside(false);

        Button dialog_more_ok = moreAppsDialog.findViewById(R.id.dialog_base_ok);
        Button dialog_more_no = moreAppsDialog.findViewById(R.id.dialog_base_no);
        TextView dialog_more_message = moreAppsDialog.findViewById(R.id.dialog_base_message);

        moreAppsDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        moreAppsDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        // The shared base layout carries its own message, so the more-apps text is set on every
        // show.
        moreAppsDialog.setOnShowListener(dialog -> dialog_more_message.setText(getResources().getString(R.string.my_ad_more_want)));

        // my_ad_link is read at click time, so the link opened matches whichever ad back/next last
        // displayed.
        dialog_more_ok.setOnClickListener(v -> {
            moreAppsDialog.cancel();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(my_ad_link));
            startActivity(intent);
        });

        dialog_more_no.setOnClickListener(v -> moreAppsDialog.cancel());

        /* Get Ads */
        if (baseClass.isConnected())
            loadPersonalAd();
        else
            my_ad_layout.setVisibility(View.GONE);

        /* Authentication Section */
        registerAuth = FirebaseAuth.getInstance();

        /* Main Banner Section */
        my_banner_img = findViewById(R.id.my_banner_ad);

        // Same rule for the remote banner image: fetched only when connected, hidden otherwise.
        if (baseClass.isConnected())
            loadMyBanner();
        else
            my_banner_img.setVisibility(View.GONE);
        /* Block Section */
        isUserBlocked();
        /* Out AdMob Consent */
        boolean isConsent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // The waiting dialog appears only when connected and no consent is stored; checkForConsent
        // runs regardless and every path of it or of the consent form dismisses the dialog.
        if (baseClass.isConnected() && !isConsent)
            dialogWait.show();
        checkForConsent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is a one-shot read; its callback applies the blocked flag once it is stored.
        FirebaseDatabase.getInstance().getReference().child("Blacklist").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing "Blacklist" node leaves the list and the flag untouched.
                if (dataSnapshot.exists()){
                    blackList.clear();
                    // Each child must hold an "idd" value; a child without one makes
                    // requireNonNull throw inside the callback.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                        Object value = snapshot.child("idd").getValue();
                        Objects.requireNonNull(value);
                        String user_id = value.toString();
                        blackList.add(user_id);
                    }

                    // Only sets the flag to true; nothing in this class ever resets "Chat BLOCKED"
                    // to false, so once stored the block holds on later launches.
                    if (blackList.contains(userID)){
                        SharedPreferences.Editor block_editor = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).edit();
                        block_editor.putBoolean("Chat BLOCKED", true);
                        block_editor.apply();
                        isUserBlocked();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });

        isUserBlocked();
        // isMessage runs only after a consent outcome has been stored as true, so on a first
        // launch it waits for a later start.
        boolean isConsent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        if (isConsent){
            isMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // A new TextToSpeech engine is created on every resume; the one it replaces, from onCreate
        // or an earlier resume, is shut down first, and onStop stops only the newest one.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR)
                speech.setLanguage(baseClass.getLocale());
            else
                baseClass.shortMessage(getString(R.string.base_speech_error));
        });
        // Rereads the stored rate for the new engine, so returning from settings applies a changed
        // speed.
        speech.setSpeechRate(getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getFloat("Speech_Speed", 0.8f));
        // Reapplies the block flag, which the onStart read may have just stored.
        isUserBlocked();

        boolean isConsent = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getBoolean("Admob_Consent", false);
        // The banner is refetched on every resume while connected, picking up remote changes to
        // image, link or state.
        if (baseClass.isConnected()){
            loadMyBanner();
            if (isConsent)
                isMessage();
        } else
            my_banner_img.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A new exit dialog is built on each back press; its message comes from the layout's
        // default text.
        final Dialog exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.private_dialog_base);
        exitDialog.setCanceledOnTouchOutside(false);

        Button ok_button = exitDialog.findViewById(R.id.dialog_base_ok);
        Button no_button = exitDialog.findViewById(R.id.dialog_base_no);

        exitDialog.show();

        // OK closes the dialog, finishes the activity and then ends the whole process with
        // System.exit(0).
        ok_button.setOnClickListener(v -> {
            exitDialog.cancel();
            finish();
            System.exit(0);
        });

        no_button.setOnClickListener(v -> exitDialog.cancel());

        exitDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        exitDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops speech; the engine is shut down in onDestroy or replaced on the next
        // onResume.
        if (speech.isSpeaking())
            speech.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Returning true keeps the inflated options menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The superclass result is ignored; the method always reports the item as handled.
        super.onOptionsItemSelected(item);

        // Share and rate reuse the base yes/no layout, and each selection builds a fresh dialog.
        if (item.getItemId() == R.id.menu_main_share) {
            /* Share Section */
            Dialog shareDialog = new Dialog(this);
            shareDialog.setContentView(R.layout.private_dialog_base);
            shareDialog.setCanceledOnTouchOutside(false);

            shareDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            shareDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView share_message_view = shareDialog.findViewById(R.id.dialog_base_message);
            Button shareDialog_share = shareDialog.findViewById(R.id.dialog_base_ok);
            Button shareDialog_no = shareDialog.findViewById(R.id.dialog_base_no);

            share_message_view.setText(getString(R.string.dialog_share));

            shareDialog.show();

            shareDialog_share.setOnClickListener(v -> {
                String part_1 = getString(R.string.main_share_text_1);
                String part_2 = getString(R.string.main_share_text_2);
                // The shared text is laid out as the two intro lines, a blank line, the store URL
                // built from this package name, a blank line, then the rating request.
                String shareMessage = part_1 + "\n" + part_2;
                String storeMessage = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String raiseMessage = getString(R.string.main_share_rate);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n\n" + storeMessage + "\n\n" + raiseMessage);
                // A chooser lets the user pick the sharing app; the dialog is closed after the
                // intent is started.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.main_share_by)));
                if (shareDialog.isShowing())
                    shareDialog.cancel();
            });

            shareDialog_no.setOnClickListener(v -> {
                if (shareDialog.isShowing())
                    shareDialog.cancel();
            });
        } else if (item.getItemId() == R.id.menu_main_rate){
            /* Rate Section */
            if (baseClass.isConnected()){
                Dialog rateDialog = new Dialog(this);
                rateDialog.setContentView(R.layout.private_dialog_base);
                rateDialog.setCanceledOnTouchOutside(false);

                rateDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                rateDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

                TextView rate_message_view = rateDialog.findViewById(R.id.dialog_base_message);
                Button rateDialog_rate = rateDialog.findViewById(R.id.dialog_base_ok);
                Button rateDialog_no = rateDialog.findViewById(R.id.dialog_base_no);
                rate_message_view.setText(getString(R.string.dialog_rate));
                rateDialog.show();

                rateDialog_rate.setOnClickListener(v -> {
                    String shareLink = getString(R.string.app_link);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(shareLink));
                    // The dialog is cancelled before the store link opens so it is not left
                    // showing when the user returns.
                    if (rateDialog.isShowing())
                        rateDialog.cancel();
                    startActivity(i);
                });

                rateDialog_no.setOnClickListener(v -> {
                    if (rateDialog.isShowing())
                        rateDialog.cancel();
                });
            } else
                baseClass.shortMessage(getString(R.string.base_net));
        }
        return true;
    }

    /**
     * Seeds every default in one editor and one apply, so all keys are written together on first
     * launch.
     */
    private void createDatabase(){
        SharedPreferences base_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor base_preferences_editor = base_preferences.edit();
        // These two placeholders are sentinels: mainPublicChat and mainTraining send the user to
        // registration while either stored name still equals them.
        base_preferences_editor.putString("France_Username", "Unknown User:");
        base_preferences_editor.putString("Arab_Username", "مستخدم غير معروف:");
        base_preferences_editor.putInt("MessagesCount", 50);
        base_preferences_editor.putInt("Chat_Randoms_New", 100);
        base_preferences_editor.putFloat("Speech_Speed", 0.8f);
        base_preferences_editor.putBoolean("Notifications_State", false);
        base_preferences_editor.putBoolean("Notification_One_Hour", false);
        base_preferences_editor.putBoolean("Notification_Six_Hour", false);
        base_preferences_editor.putBoolean("Notification_Twelve_Hour", false);
        base_preferences_editor.putBoolean("Notification_Per_Day", false);
        base_preferences_editor.putBoolean("Notifications_Sound", false);
        // Consent starts unset (0 and false) and European true until checkForConsent records the
        // real outcome.
        base_preferences_editor.putInt(DATABASE_ADMOB_EU_CONSENT, 0);
        base_preferences_editor.putInt("Locale_Mode", 0);
        base_preferences_editor.putInt(DATABASE_SHOW_ADS, 1);
        base_preferences_editor.putBoolean("Admob_Consent", false);
        base_preferences_editor.putBoolean("Admob_European", true);
        // Seeding with the app_more string means isMessage opens a remote link only once it
        // differs from this value.
        base_preferences_editor.putString("Old_Link", getString(R.string.app_more));
        base_preferences_editor.apply();
    }

    /**
     * Acts only when the stored flag is true and never restores the buttons, so a blocked user
     * stays blocked for the life of the activity.
     */
    private void isUserBlocked(){
        SharedPreferences unblock_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean isBlocked = unblock_preferences.getBoolean("Chat BLOCKED", false);
        if (isBlocked){
            /* Block from any action */
            main_chat.setVisibility(View.GONE);
            main_training.setVisibility(View.GONE);
            block_message.setVisibility(View.VISIBLE);

            /* Reset usernames */
            SharedPreferences base_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
            SharedPreferences.Editor base_preferences_editor = base_preferences.edit();
            base_preferences_editor.putString("France_Username", "Unknown User:");
            base_preferences_editor.putString("Arab_Username", "مستخدم غير معروف:");
            base_preferences_editor.apply();
        }
    }

    /**
     * Silent when offline; a missing "Messages" node shows a long data message instead.
     */
    private void isMessage(){
        if (baseClass.isConnected()){
            FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        Object linkDataObject = dataSnapshot.child("Link").getValue();
                        // Both "Link" and "State" children must exist once the node does; a
                        // missing one makes requireNonNull throw.
                        Objects.requireNonNull(linkDataObject);
                        String link = linkDataObject.toString();
                        Object stateDataObject = dataSnapshot.child("State").getValue();
                        Objects.requireNonNull(stateDataObject);
                        String state = stateDataObject.toString();
                        String oldLink = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE).getString("Old_Link", getString(R.string.app_more));
                        // The link opens only if it differs from "Old_Link" and State is "yes";
                        // the new link is then stored, so each link opens once. A new link with
                        // another state leaves "Old_Link" unchanged and is checked again on the
                        // next start or resume.
                        if (! link.equals(oldLink)){
                            if (state.equals("yes")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                startActivity(intent);
                                SharedPreferences base_preferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
                                SharedPreferences.Editor base_preferences_editor = base_preferences.edit();
                                base_preferences_editor.putString("Old_Link", link);
                                base_preferences_editor.apply();
                            }
                        }
                    } else
                        baseClass.longMessage(getString(R.string.base_data));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
                }
            });
        }
    }

    /**
     * Opens the single-list sections screen with the given section code as the "SECTION_NAME"
     * extra.
     */
    private void goToSections(String section_name){
        Intent intent = new Intent(getApplicationContext(), KSectionsActivity.class);
        intent.putExtra("SECTION_NAME", section_name);
        startActivity(intent);
    }

    /**
     * Same extra, sent to the two-column sections screen used for grammar and stories.
     */
    private void goToSectionsDouble(String section_name){
        Intent intent = new Intent(getApplicationContext(), MSectionsDoubleActivity.class);
        intent.putExtra("SECTION_NAME", section_name);
        startActivity(intent);
    }

    /**
     * Each child must have four values: A is the name, B the description, C the image URL and D
     * the app link. A missing value makes requireNonNull throw partway through, leaving the lists
     * with unequal lengths.
     */
    private void loadPersonalAd(){
        FirebaseDatabase.getInstance().getReference().child("Applications Ads").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    my_ad_array_name.clear();
                    my_ad_array_desc.clear();
                    my_ad_array_img.clear();
                    my_ad_array_link.clear();

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                        Object nameObject = snapshot.child("A").getValue();
                        Objects.requireNonNull(nameObject);
                        String name = nameObject.toString();
                        my_ad_array_name.add(name);

                        Object descObject = snapshot.child("B").getValue();
                        Objects.requireNonNull(descObject);
                        String desc = descObject.toString();
                        my_ad_array_desc.add(desc);

                        Object linkObject = snapshot.child("C").getValue();
                        Objects.requireNonNull(linkObject);
                        String link = linkObject.toString();
                        my_ad_array_img.add(link);

                        Object linkAppObject = snapshot.child("D").getValue();
                        Objects.requireNonNull(linkAppObject);
                        String linkApp = linkAppObject.toString();
                        my_ad_array_link.add(linkApp);
                    }

                    // Picks a random start: with 5 ads nextInt(5) yields 0 to 4. If the node
                    // exists but has no children, the card keeps its current visibility and no ad
                    // is set.
                    if (my_ad_array_name.size() != 0){
                        Random randomAd = new Random();
                        my_ad_num = randomAd.nextInt(my_ad_array_name.size());

                        my_ad_layout.setVisibility(View.VISIBLE);
                        my_ad_name.setText(my_ad_array_name.get(my_ad_num));
                        my_ad_description.setText(my_ad_array_desc.get(my_ad_num));
                        Uri imgDataOnline = Uri.parse(my_ad_array_img.get(my_ad_num));
                        // The placeholder drawable shows until Picasso finishes loading the remote
                        // image.
                        Picasso.with(BMainActivity.this).load(imgDataOnline).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
                        my_ad_link = my_ad_array_link.get(my_ad_num);
                    }
                } else
                    my_ad_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }

    /**
     * The index must be within bounds for all four lists; myAdBack and myAdNext move it by one
     * step.
     */
    private void loadMoreAd(int number){
        if (my_ad_array_name.size() != 0){
            my_ad_name.setText(my_ad_array_name.get(number));
            my_ad_description.setText(my_ad_array_desc.get(number));
            Uri imgDataOnline = Uri.parse(my_ad_array_img.get(number));
            Picasso.with(BMainActivity.this).load(imgDataOnline).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
            my_ad_link = my_ad_array_link.get(number);
        } else
            baseClass.shortMessage(getString(R.string.base_data));
    }

    /**
     * Stores whether a consent outcome is known; onCreate uses it to decide on the wait dialog,
     * onStart and onResume to decide on isMessage.
     */
    private void setConsent(boolean value){
        SharedPreferences baseSharedPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor consentEditor = baseSharedPreferences.edit();
        consentEditor.putBoolean("Admob_Consent", value);
        consentEditor.apply();
    }

    private void setEuropean(boolean value){
        SharedPreferences baseSharedPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor consentEditor = baseSharedPreferences.edit();
        consentEditor.putBoolean("Admob_European", value);
        consentEditor.apply();
    }

    /**
     * Stores the int consent code described at DATABASE_ADMOB_EU_CONSENT.
     */
    private void setAdMobEUConsentState(int value){
        SharedPreferences baseSharedPreferences = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor consentEditor = baseSharedPreferences.edit();
        consentEditor.putInt(DATABASE_ADMOB_EU_CONSENT, value);
        consentEditor.apply();
    }

    /**
     * Asks the consent SDK for the status under the app's publisher id, then records the outcome
     * in preferences and loads the matching banner.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(BMainActivity.this);
        String[] publisherIds = {getString(R.string.admob_publisher)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // For EEA or unknown-location requests the stored status decides: personalized and
                // non-personalized load a banner at once, while unknown opens the consent form.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()){
                    setEuropean(true);
                    switch (consentStatus){
                        case PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(1);
                            if (dialogWait.isShowing())
                                dialogWait.dismiss();
                            createPersonalizedBannerAd();
                            break;
                        case NON_PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(2);
                            if (dialogWait.isShowing())
                                dialogWait.dismiss();
                            createNonPersonalizedBannerAd();
                            break;
                        case UNKNOWN:
                            setConsent(false);
                            setAdMobEUConsentState(3);
                            requestConsent();
                            break;
                    }
                } else {
                    // Outside the EEA no form is needed: consent is recorded as true with state 0
                    // and a personalized banner is loaded.
                    setEuropean(false);
                    setConsent(true);
                    setAdMobEUConsentState(0);
                    if (dialogWait.isShowing())
                        dialogWait.dismiss();
                    createPersonalizedBannerAd();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                if (dialogWait.isShowing())
                    dialogWait.dismiss();
                Log.d(MAIN_ACTIVITY_TAG, errorDescription);
            }
        });
    }

    private void requestConsent() {
        // If the privacy URL resource cannot be parsed, the exception is printed and the builder
        // receives null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.admob_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Loading is asynchronous: form.load() starts it and onConsentFormLoaded shows the form
        // once ready.
        form = new ConsentForm.Builder(BMainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (form != null)
                            form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        if (dialogWait.isShowing())
                            dialogWait.dismiss();

                        baseClass.longMessage(getString(R.string.main_admob_first));
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any closed form counts as a recorded consent, so later launches skip the
                        // waiting dialog and onStart/onResume may run isMessage.
                        setConsent(true);
                        switch (consentStatus){
                            case PERSONALIZED:
                                setAdMobEUConsentState(1);
                                ConsentInformation.getInstance(BMainActivity.this).
                                        setConsentStatus(ConsentStatus.PERSONALIZED);
                                createPersonalizedBannerAd();
                                break;
                            case NON_PERSONALIZED:
                                setAdMobEUConsentState(2);
                                ConsentInformation.getInstance(BMainActivity.this).
                                        setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                            case UNKNOWN:
                                // An unknown result on close is stored as state 3, yet the SDK
                                // status is set to non-personalized and a non-personalized banner
                                // is loaded.
                                setAdMobEUConsentState(3);
                                ConsentInformation.getInstance(BMainActivity.this).
                                        setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Leaves consent false so the next connected launch shows the waiting
                        // dialog and runs the check again.
                        setConsent(false);
                        if (dialogWait.isShowing())
                            dialogWait.dismiss();
                        Log.d(MAIN_ACTIVITY_TAG, errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" is the AdMob flag requesting non-personalized ads for this
        // request.
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive size: 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize adaptiveBannerAdSize() {
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(@NonNull AdRequest adRequest) {
        adContainerView = findViewById(R.id.main_banner);
        // The container stays hidden until the listener reports a loaded ad, so a failed request
        // leaves no empty space.
        adContainerView.setVisibility(View.GONE);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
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
        // The banner request waits for SDK initialization; this variant sends a plain request with
        // no extras.
        MobileAds.initialize(BMainActivity.this, initializationStatus -> loadAdaptiveBannerAd(new AdRequest.Builder().build()));
    }

    private void createNonPersonalizedBannerAd() {
        // Same flow, but the request carries the "npa" bundle so only non-personalized ads are
        // served.
        MobileAds.initialize(BMainActivity.this, initializationStatus -> {
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                    .build();
            loadAdaptiveBannerAd(adRequest);
        });
    }

    /**
     * Requires a connection, both usernames changed from their sentinels and a signed-in user; any
     * gap sends the user to registration with EXTRA_CHAT_INT 1. A blacklisted id gets a toast and
     * a block check instead of the chat screen.
     */
    public void mainPublicChat(View v){
        if (baseClass.isConnected()){
            SharedPreferences user_data = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
            france_username = user_data.getString("France_Username", "Unknown User:");
            arab_username = user_data.getString("Arab_Username", "مستخدم غير معروف:");
            FirebaseUser currentUser = registerAuth.getCurrentUser();
            if (france_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || currentUser == null){
                Intent intent = new Intent(BMainActivity.this, GRegisterActivity.class);
                intent.putExtra("EXTRA_CHAT_INT",1);
                startActivity(intent);
            } else {
                if (blackList.contains(userID)){
                    /* Block */
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    // isUserBlocked hides the buttons only once onStart has stored the flag; the
                    // toast alone stops this tap.
                    isUserBlocked();
                } else {
                    Intent intent = new Intent(BMainActivity.this, HChatActivity.class);
                    intent.putExtra("EXTRA_CHAT_INT",1);
                    startActivity(intent);
                }
            }
        } else
            baseClass.shortMessage(getString(R.string.base_net));
    }

    /**
     * Same checks as mainPublicChat, but registration receives EXTRA_CHAT_INT 2 and success opens
     * the training screen.
     */
    public void mainTraining(View v){
        if (baseClass.isConnected()){
            SharedPreferences user_data = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
            france_username = user_data.getString("France_Username", "Unknown User:");
            arab_username = user_data.getString("Arab_Username", "مستخدم غير معروف:");
            FirebaseUser currentUser = registerAuth.getCurrentUser();
            if (france_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || currentUser == null){
                Intent intent = new Intent(BMainActivity.this, GRegisterActivity.class);
                intent.putExtra("EXTRA_CHAT_INT",2);
                startActivity(intent);
            } else {
                if (blackList.contains(userID)){
                    /* Block */
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent intent = new Intent(BMainActivity.this, ITrainingActivity.class);
                    intent.putExtra("EXTRA_CHAT_INT",2);
                    startActivity(intent);
                }
            }
        } else
            baseClass.shortMessage(getString(R.string.base_net));
    }

    /**
     * Section codes are passed through unchanged; grammar and stories use the two-column screen,
     * the levels and book the single-list one.
     */
    public void mainGrammar(View v){
        goToSectionsDouble("S_Grammar");
    }

    public void mainA1(View v){
        goToSections("A1_A");
    }

    public void mainA2(View v){
        goToSections("A2_A");
    }

    public void mainB1(View v){
        goToSections("B1_A");
    }

    public void mainB2(View v){
        goToSections("B2_A");
    }

    public void mainC1(View v){
        goToSections("C1_A");
    }

    public void mainC2(View v){
        goToSections("C2_A");
    }

    public void mainBook(View v){
        goToSections("Q");
    }

    public void mainStories(View v){
        goToSectionsDouble("S_Story");
    }

    public void mainSpeech(View v){
        dialogSpeech.show();
    }

    /**
     * Only shows the coming-soon message; no screen is opened.
     */
    public void mainExams(View v){
        baseClass.longMessage(getString(R.string.main_soon));
    }

    public void mainSettings(View v){
        Intent intent = new Intent(BMainActivity.this, CSettingsActivity.class);
        startActivity(intent);
    }

    public void mainArchive(View v){
        Intent intent = new Intent(BMainActivity.this, JArchivesActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog's OK opens my_ad_link, so it needs a connection to be useful.
     */
    public void myPersonalAd(View v){
        if (baseClass.isConnected())
            moreAppsDialog.show();
        else
            baseClass.shortMessage(getString(R.string.base_net));
    }

    /**
     * Stops at index 0 with a start-of-list message instead of wrapping around.
     */
    public void myAdBack(View v){
        if (baseClass.isConnected()){
            if (my_ad_num != 0){
                my_ad_num -= 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_start));
            }
        } else
            baseClass.longMessage(getString(R.string.base_net));
    }

    public void myAdNext(View v){
        if (baseClass.isConnected()){
            // Stops at the last index: with 3 ads, index 2 shows the end-of-list message.
            if (my_ad_num != my_ad_array_name.size() - 1){
                my_ad_num += 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_end));
            }
        } else
            baseClass.longMessage(getString(R.string.base_net));
    }

    /**
     * Reuses the back-press confirmation dialog so the exit button and the back key behave the
     * same.
     */
    public void mainExit(View v){
        onBackPressed();
    }

    private void loadMyBanner(){
        // Each successful read overwrites all four banner fields; the node must hold "State
        // Banner", "Link Image", "Link Base" and "State Link", or requireNonNull throws.
        FirebaseDatabase.getInstance().getReference().child(FIRE_BASE).child("My Banner").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Object bannerImageState = dataSnapshot.child("State Banner").getValue();
                    Objects.requireNonNull(bannerImageState);
                    my_banner_state = bannerImageState.toString();

                    Object bannerImageObject = dataSnapshot.child("Link Image").getValue();
                    Objects.requireNonNull(bannerImageObject);
                    my_banner_link_img = bannerImageObject.toString();

                    Object bannerImageLink = dataSnapshot.child("Link Base").getValue();
                    Objects.requireNonNull(bannerImageLink);
                    my_banner_link_base = bannerImageLink.toString();

                    Object bannerImageLinkState = dataSnapshot.child("State Link").getValue();
                    Objects.requireNonNull(bannerImageLinkState);
                    my_banner_link_state = bannerImageLinkState.toString();

                    // The image is shown only when its link is not a single space and State Banner
                    // is not "no"; otherwise the banner view is hidden.
                    if (my_banner_link_img != null && !my_banner_link_img.equals(" ") && !my_banner_state.equals("no")){
                        Uri imgDataOnline = Uri.parse(my_banner_link_img);
                        Picasso.with(BMainActivity.this).load(imgDataOnline).into(my_banner_img);
                        my_banner_img.setVisibility(View.VISIBLE);
                    } else
                        my_banner_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }

    public void myBannerClick(View v){
        // Fields are null before loadMyBanner returns, and the null check stops the state read in
        // that case; a link of a single space or a State Link of "no" also gives the no-link
        // toast.
        if (my_banner_link_base != null && !my_banner_link_base.equals(" ") && !my_banner_link_state.equals("no")){
            Dialog rateDialog = new Dialog(this);
            rateDialog.setContentView(R.layout.private_dialog_base);
            rateDialog.setCanceledOnTouchOutside(false);

            rateDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            rateDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView info_message_view = rateDialog.findViewById(R.id.dialog_base_message);
            Button rateDialog_rate = rateDialog.findViewById(R.id.dialog_base_ok);
            Button rateDialog_no = rateDialog.findViewById(R.id.dialog_base_no);
            info_message_view.setText(getString(R.string.dialog_banner));
            rateDialog.show();

            // The dialog closes first, then my_banner_link_base opens in a viewer for ACTION_VIEW.
            rateDialog_rate.setOnClickListener(v1 -> {
                if (rateDialog.isShowing())
                    rateDialog.cancel();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(my_banner_link_base));
                startActivity(i);
            });

            rateDialog_no.setOnClickListener(v12 -> {
                if (rateDialog.isShowing())
                    rateDialog.cancel();
            });
        } else
            Toast.makeText(BMainActivity.this, R.string.my_ad_no_link, Toast.LENGTH_SHORT).show();
    }
}
