/*
 * Shows a list of French sentences paired with Arabic translations, both read from a database
 * table named by the launching intent, with speech playback, sharing and copying for each row.
 * onCreate reads the intent extras, shows a one-time notice dialog, builds the TextToSpeech engine
 * and loads the two columns into parallel lists for the adapter, then initializes MobileAds and
 * loads a banner and an interstitial according to a stored consent value. The speech field is
 * shared by the activity and the adapter's click lambdas and is replaced with a new engine on
 * every resume. The adState and ads_num fields decide when the interstitial is shown and whether
 * another one is loaded after it is dismissed.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Objects;

public class LSentencesActivity extends AppCompatActivity {

    /**
     * Used for the speech locale, short and long messages, and the connectivity check before
     * sharing or copying.
     */
    private ZipBaseClass base;

    private FrameLayout adContainerView;
    /**
     * Holds the loaded interstitial; it is null before a load completes, after a load fails and
     * once the ad has been shown, and showInterstitialAd checks for null before showing it.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Replaced in onCreate by the "Extra Ads Num" extra; Bundle.getInt returns 0 when the key is
     * absent, and since 0 % 5 == 0 the back press then still tries the interstitial, while a value
     * such as 7 skips it and 10 shows it.
     */
    private int ads_num = 1;
    /**
     * Stays true until the back press; the dismissal callback loads a new interstitial only while
     * it is true, so leaving the screen does not start another load.
     */
    private boolean adState = true;

    /**
     * Kept as a field because sentencesSpeech reads the whole list aloud.
     */
    private ArrayList<String> france_array;
    private TextToSpeech speech;

    /**
     * Column names passed to ZipDataBaseHelper.getData to read the French and Arabic text of the
     * chosen table.
     */
    public static final String EXTRA_SQLITE_FRANCE = "france";
    public static final String EXTRA_SQLITE_ARAB = "arab";
    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_TAG";
    /**
     * Preference key for the one-time notice; a missing value reads as true, so the dialog appears
     * on the first launch only.
     */
    private static final String DATABASE_TEXT_DIALOG = "First_Text_Dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in sticky immersive mode; the same flags are set again when the
        // dialog closes and in every onResume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.l_sentences_activity);

        Bundle extras = getIntent().getExtras();
        // Throws NullPointerException if the activity was started without extras, so the failure
        // happens here rather than in the getString call below.
        Objects.requireNonNull(extras);
        // The table name is used both for the background choice and as the source table for both
        // column queries.
        String table_name = extras.getString("TABLE_NAME");

        ads_num = extras.getInt("Extra Ads Num");

        SharedPreferences my_database_text_shared = getSharedPreferences("LearnFranceFirst", MODE_PRIVATE);
        // The flag is written false right after show(), so the dialog appears once even if the
        // user leaves before closing it.
        if (my_database_text_shared.getBoolean(DATABASE_TEXT_DIALOG, true)){
            Dialog text_dialog = new Dialog(this);
            text_dialog.setContentView(R.layout.private_dialog_notice);
            text_dialog.setCanceledOnTouchOutside(false);
            // The Done button calls cancel(), which runs this cancel listener and then dismisses
            // the dialog, so both listeners set the immersive flags again.
            text_dialog.setOnCancelListener(dialogInterface ->
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            text_dialog.setOnDismissListener(dialogInterface ->
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView text_dialog_title = text_dialog.findViewById(R.id.dialog_notice_title);
            TextView text_dialog_subtitle = text_dialog.findViewById(R.id.dialog_notice_message);
            Button text_dialog_button = text_dialog.findViewById(R.id.dialog_notice_button);

            text_dialog_title.setText(R.string.base_notice);
            text_dialog_subtitle.setText(R.string.dialog_text_advice);
            text_dialog_button.setText(R.string.base_done);
            text_dialog_button.setOnClickListener(v -> text_dialog.cancel());

            text_dialog.show();

            SharedPreferences.Editor editor_dialog = my_database_text_shared.edit();
            editor_dialog.putBoolean(DATABASE_TEXT_DIALOG, false);
            editor_dialog.apply();
        }

        ListView sentences_list_view = findViewById(R.id.sentences_list);

        // Tables whose names start with "q" get the alternate background; all other tables keep
        // the layout's default.
        if (table_name.startsWith("q")){
            LinearLayout quran_background = findViewById(R.id.sentences_background);
            quran_background.setBackgroundResource(R.drawable.application_background_quran);
        }

        base = new ZipBaseClass(getApplicationContext());
        // The init listener reads the speech field, so it must be assigned before the engine
        // finishes initializing; a status of ERROR means failure and leaves the language unset.
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        // Same preference file that holds the consent value; the rate falls back to 0.8 when no
        // speed has been saved.
        SharedPreferences pref = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));

        ZipDataBaseHelper helper = new ZipDataBaseHelper(getApplicationContext());
        // Two separate queries on the same table give parallel lists; the adapter reads both at
        // the same position, so they must match in length and order.
        france_array = helper.getData(table_name, EXTRA_SQLITE_FRANCE);
        ArrayList<String> arab_array = helper.getData(table_name, EXTRA_SQLITE_ARAB);

        MyAdapter adapter = new MyAdapter(france_array, arab_array);
        sentences_list_view.setAdapter(adapter);

        // The callback picks the request type from the stored consent value: 0 or 1 gives
        // personalized ads and 2 or 3 non-personalized ads, while any other value loads neither
        // the banner nor the interstitial.
        MobileAds.initialize(this, initializationStatus -> {
            switch (getAdMobEUConsentState()){
                case 0: case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
                case 2: case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; speech is then stopped so it does not go on after
        // the screen is left.
        super.onBackPressed();
        if (speech.isSpeaking()){
            speech.stop();
        }
        // Stops the dismissal callback from loading another interstitial once the user is leaving.
        adState = false;
        // Interstitial only on every fifth visit
        if (ads_num%5 == 0){ showInterstitialAd(); }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // A fresh engine is built on every resume, so a rate changed in the sound settings screen
        // takes effect on return; the engine it replaces is shut down first.
        speech.shutdown();
        // The lambda reads the speech field, which by then holds this new engine, so the locale is
        // set on the engine being initialized.
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(base.getLocale());
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences pref = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speech is stopped whenever the screen is no longer visible; the engine itself is kept
        // until onResume replaces it or onDestroy shuts it down.
        if (speech.isSpeaking()){
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current engine, which is the one created by the latest onResume.
        speech.shutdown();
    }

    /**
     * Binds position i to the French and Arabic strings at index i of the two lists; the row count
     * comes from the French list only.
     */
    class MyAdapter extends BaseAdapter{
        private final ArrayList<String> array_france;
        private final ArrayList<String> array_arab;
        MyAdapter(ArrayList<String> france, ArrayList<String> arab){
            array_france = france;
            array_arab = arab;
        }

        @Override
        public int getCount() {
            return array_france.size();
        }

        @Override
        public Object getItem(int i) {
            return array_france.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are the row positions themselves.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is not used, so each
            // row's listeners capture its own position i.
            @SuppressLint("ViewHolder") View myView = getLayoutInflater().inflate(R.layout.private_design_sentences, null);

            TextView france_text = myView.findViewById(R.id.design_sentences_france);
            TextView arab_text = myView.findViewById(R.id.design_sentences_arab);

            france_text.setText(array_france.get(i));
            arab_text.setText(array_arab.get(i));

            FrameLayout france_speech = myView.findViewById(R.id.design_sentences_speech);
            FrameLayout share = myView.findViewById(R.id.design_sentences_share);
            FrameLayout copy = myView.findViewById(R.id.design_sentences_copy);

            // The speaker icon and the French text both flush the queue and speak this row's
            // French sentence; the two calls differ only in the utterance id they pass.
            france_speech.setOnClickListener(view1 -> {
                if (speech.isSpeaking()){
                    speech.stop();
                }
                String text = array_france.get(i);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "fr");
            });

            france_text.setOnClickListener(view1 -> {
                if (speech.isSpeaking()){
                    speech.stop();
                }
                String text = array_france.get(i);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gr");
            });

            // Sharing is allowed only when base reports a connection; the message is the French
            // line, the Arabic line, a blank line, the divider, two share-text lines and the app
            // link.
            share.setOnClickListener(view1 -> {
                if (base.isConnected()){
                    String message = array_france.get(i) + "\n" + array_arab.get(i) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, getString(R.string.main_share_by)));
                } else {
                    base.longMessage(getString(R.string.base_net));
                }
            });

            // Copying first shows the interstitial if one is loaded, then puts the same text as
            // the share message on the clipboard under the app name as its label.
            copy.setOnClickListener(view1 -> {
                if (base.isConnected()){
                    showInterstitialAd();
                    String message = array_france.get(i) + "\n" + array_arab.get(i) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_name), message);
                    clipboard.setPrimaryClip(clip);
                    base.shortMessage(getString(R.string.base_copy_done));
                } else {
                    base.longMessage(getString(R.string.base_net));
                }
            });

            return myView;
        }
    }

    // AdMob Objects

    private int getAdMobEUConsentState(){
        // The consent value is stored as an int under "EU Consent"; when none is saved it reads as
        // 0, which the callers treat as personalized.
        SharedPreferences sharedPreferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        return sharedPreferences.getInt("EU Consent", 0);
    }

    // AdMob Non-Personalized Ads

    private Bundle getBundleAds(){
        Bundle extra = new Bundle();
        // Passed through the AdMobAdapter network extras, the "npa" value of "1" requests
        // non-personalized ads.
        extra.putString("npa", "1");
        return extra;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392.7, which the cast truncates to 392.
     */
    private AdSize adaptiveBannerAdSize() {
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {

        // The container stays hidden until a banner actually loads; the listener shows it on
        // success and hides it on failure.
        adContainerView = findViewById(R.id.sentences_banner);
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

    private void createPersonalizedBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createNonPersonalizedBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(adRequest);
    }

    /**
     * Both interstitial builders share loadInterstitialAd and differ only in whether the npa
     * extras bundle is attached.
     */
    private void createPersonalizedInterstitialAd(){
        AdRequest interstitial_personalized_request = new AdRequest.Builder().build();
        loadInterstitialAd(interstitial_personalized_request);
    }

    private void createNonPersonalizedInterstitialAd(){
        AdRequest interstitial_non_personalized_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(interstitial_non_personalized_request);
    }

    private void loadInterstitialAd(AdRequest request) {
        InterstitialAd.load(this,getString(R.string.admob_interstitial), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The loaded ad is stored at once so showInterstitialAd can use it; the
                        // callback attached here handles reloading and clearing.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // A replacement is loaded only while the user is still on the
                                // screen, using the same consent mapping as onCreate.
                                if (adState){
                                    switch (getAdMobEUConsentState()){
                                        case 0: case 1:
                                            createPersonalizedInterstitialAd();
                                            break;
                                        case 2: case 3:
                                            createNonPersonalizedInterstitialAd();
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is shown, so the same ad cannot be
                                // shown twice and later calls log that nothing is ready until a
                                // reload completes.
                                MyInterstitialAd = null;
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SENTENCES_ACTIVITY_TAG, loadAdError.getMessage());
                        // After a failed load nothing is retried here, so no interstitial appears
                        // until another load succeeds.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Used by both the back press and the copy action; when no ad is loaded it only logs.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(LSentencesActivity.this);
        } else {
            Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    // Speechify

    public static String convertArrayToString(ArrayList<String> array){
        // Joins the list with newlines and then drops the final one; for example ["a", "b"] builds
        // "a\nb\n" and returns "a\nb", and an empty list returns "" without calling deleteCharAt.
        String AllData = "";
        if (array.size() > 0) {
            StringBuilder result= new StringBuilder();
            for(String string : array) {
                result.append(string).append("\n");
            }
            AllData = result.deleteCharAt(result.length()-1).toString();
        }
        return AllData;
    }

    /**
     * Speaks every French sentence of the table as one utterance, flushing anything already
     * queued.
     */
    public void sentencesSpeech(View view) {
        String text = convertArrayToString(france_array);
        if (speech.isSpeaking()){
            speech.stop();
        }
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "fr");
    }

    public void sentencesSoundSettings(View view) {
        // When the user returns from the sound settings, onResume builds a new engine that picks
        // up the saved speech rate.
        startActivity(new Intent(this, ESoundSettingsActivity.class));
    }

    public void sentencesBack(View view) {
        // Routes the on-screen back button through onBackPressed, so speech stopping and the
        // interstitial rule apply to it as well.
        onBackPressed();
    }
}
