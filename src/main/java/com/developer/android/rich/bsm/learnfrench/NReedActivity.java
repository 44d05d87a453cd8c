/*
 * Shows one entry chosen on the section list. For the "S_Story" section it looks up French and
 * Arabic text in the database by the Arabic title and enables read-aloud and copy; any other
 * section displays the title and description passed in the intent. A TextToSpeech engine is built
 * in onCreate, rebuilt in onResume, stopped in onStop and shut down in onDestroy, and it always
 * uses the stored "Speech_Speed". A banner and an interstitial are requested on every visit. The
 * interstitial is shown on back when the passed row position is a multiple of 5, and on each story
 * copy tap. After it is dismissed it is reloaded, unless back was already pressed.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Objects;

public class NReedActivity extends AppCompatActivity
{
    /**
     * Provides the speech locale, short and long toast messages, and the connectivity check used
     * by reedCopy.
     */
    private ZipBaseClass base;
    //widgets
    private TextView title;
    private TextView descriptions;
    /**
     * Assigned only in the "S_Story" branch of onCreate, and read by reedSpeech under the same
     * section check.
     */
    private String descriptions_fr;
    //api speech
    private TextToSpeech speech;
    private String extra_section;

    //Ads_num
    private int ads_num = 1;
    /**
     * Starts true and is cleared by onBackPressed, so the dismissal callback stops requesting a
     * new interstitial once the screen is being left.
     */
    private boolean adState=true;

    /**
     * Public so MSectionsDoubleActivity can use it as the intent key for grammar descriptions. It
     * is also the database column name.
     */
    public static final String DOUBLE_SQLITE_DESCRIPTION="description";
    private static final String DOUBLE_SQLITE_DESCRIPTION_AR="description_ar";
    private static final String DOUBLE_SQLITE_DESCRIPTION_FR="description_fr";
    private static final String REED_ACTIVITY_TAG="REED_TAG";

    //banner ads
    private FrameLayout adContainerView;
    //interstitial ads
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.n_reed_activity);

        // Throws NullPointerException without extras. A missing "Extra Ads Num" reads as 0, and 0
        // % 5 == 0, so back would try to show an ad.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        String extraTitle=extras.getString(MSectionsDoubleActivity.DOUBLE_EXTRA_TITLE);
        String extraDescription=extras.getString(DOUBLE_SQLITE_DESCRIPTION);
        extra_section=extras.getString("SECTION_NAME");
        // This is the row position from the list screen, and only onBackPressed's multiple-of-5
        // test uses it.
        ads_num=extras.getInt("Extra Ads Num");

        title=findViewById(R.id.reed_title);
        descriptions=findViewById(R.id.reed_description);
        Button back=findViewById(R.id.reed_back);
        LinearLayout story_layout=findViewById(R.id.reed_story_layout);

        base=new ZipBaseClass(getApplicationContext());

        //initialize sql
        ZipDataBaseHelper My_Database_Helper=new ZipDataBaseHelper(getApplicationContext());
        try
        {
            // An IOException is only printed, and the story lookups below still run.
            My_Database_Helper.createDatabase();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        //initialize speech object
        speech = new TextToSpeech(getApplicationContext(), status ->
        {
            //do checking of speech
            if (status != TextToSpeech.ERROR)
            {
                // The callback runs after the engine finishes initializing. It reads the field, so
                // it configures whichever engine the field holds at that time.
                speech.setLanguage(base.getLocale());
            } else
            {
                //speech error
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        //set speech rate
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        // Falls back to 0.8 when no speed has been stored.
        float default_speed = preferences.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(default_speed);

        //set content
        if(extra_section.equals("S_Story"))
        {
            // Story mode hides the plain back button and shows the story controls that call
            // reedSpeech, reedCopy and reedSound.
            back.setVisibility(View.GONE);
            story_layout.setVisibility(View.VISIBLE);

            // Each lookup passes the titles_ar column and the Arabic title received as the key,
            // reading description_ar, description_fr and titles_fr for the same entry.
            String descriptions_ar=My_Database_Helper.getOne(extra_section,DOUBLE_SQLITE_DESCRIPTION_AR,MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR,extraTitle);
            descriptions_fr=My_Database_Helper.getOne(extra_section,DOUBLE_SQLITE_DESCRIPTION_FR,MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR,extraTitle);

            // The French title is stacked above the Arabic one, the same order the list row uses.
            String new_title=My_Database_Helper.getOne(extra_section,MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_FR,MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR,extraTitle)+"\n"+extraTitle;
            //set title
            title.setText(new_title);
            // set des
            String new_description=descriptions_fr+"\n"+descriptions_ar;
            // French text is shown first, then Arabic. Only the French part is kept in
            // descriptions_fr for speech.
            descriptions.setText(new_description);
        }
        else
        {
            // Non-story sections show the intent's title and description as they are and hide the
            // story controls.
            back.setVisibility(View.VISIBLE);
            story_layout.setVisibility(View.GONE);
            title.setText(extraTitle);
            descriptions.setText(extraDescription);
        }

        //ADS
        MobileAds.initialize(this, initializationStatus ->
        {
            //check for ads (Personalization or Non-Personalized)
            int requestConsent = getAdMobEUConsentState();
            // Same consent mapping as the list screen, except the interstitial is requested on
            // every visit. Values outside 0..3 load no ads.
            switch (requestConsent)
            {
                case 2:
                case 3:
                {
                    //Non-Personalized
                    //banner ads
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
                }
                case 0:
                case 1:
                {
                    //Personalization
                    //banner ads
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
                }
            }
        });
    }//end of onCreate

    @Override
    public void onBackPressed()
    {
        // Speech is stopped so reading does not continue after the screen closes.
        super.onBackPressed();
        if (speech.isSpeaking())
        {
            speech.stop();
        }
        // Cleared before any ad is shown, so dismissing that ad does not start another load.
        adState=false;

        // Example: position 10 shows the interstitial if one has loaded, while position 3 shows
        // nothing. Unlike the list screen, no stored counter changes here.
        if(ads_num%5==0)
        {
            showInterstitialAd();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        //sound
        //initialize speech object, shutting down the one it replaces
        speech.shutdown();
        // onResume always follows onCreate, so the engine built there is replaced immediately.
        // Re-reading Speech_Speed here means a value stored while the screen was in the background
        // takes effect on return.
        speech = new TextToSpeech(getApplicationContext(), status ->
        {
            //do checking of speech
            if (status != TextToSpeech.ERROR)
            {
                speech.setLanguage(base.getLocale());
            } else
            {
                //speech error
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        //set speech rate
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        float default_speed = preferences.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(default_speed);

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops any speech in progress when the screen is no longer visible. The engine itself is
        // kept until onResume replaces it or onDestroy shuts it down.
        if (speech.isSpeaking())
        {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the engine last created by onResume.
        speech.shutdown();
    }

    //get EU ads
    private int getAdMobEUConsentState()
    {

        final String ADMOB_DATA = "LearnFranceDatabase";
        SharedPreferences pref = getSharedPreferences(ADMOB_DATA, MODE_PRIVATE);
        // An unset consent defaults to 0, which takes the personalized branch.
        return pref.getInt("EU Consent", 0);
    }

    //Non-Personalized ads method
    private Bundle getBundleAds()
    {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        // The "npa" = "1" network extra requests non-personalized ads from the AdMob adapter.
        return extras;
    }

    //banner ads method
    private AdSize adaptiveBannerAdSize()
    {
        //ad width in dp, based on the full screen width
        int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //load banner ads
    private void loadAdaptiveBannerAd(AdRequest adRequest)
    {
        // Hidden until onAdLoaded, so a missing banner takes no space.
        adContainerView = findViewById(R.id.read_banner);
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);
        //add ads
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    //Personalization banner ads
    private void createPersonalizedBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    //Non-Personalized banner ads
    private void createNonPersonalizedBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadAdaptiveBannerAd(adRequest);
    }

    //interstitial ads methods
    //Personalization
    private void createPersonalizedInterstitialAd()
    {
        AdRequest adRequestForOne = new AdRequest.Builder().build();
        loadInterstitialAd(adRequestForOne);
    }

    //Non-Personalized
    private void createNonPersonalizedInterstitialAd()
    {
        AdRequest adRequestForOne = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequestForOne);
    }

    //load
    private void loadInterstitialAd(AdRequest adRequest)
    {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        // Kept for showInterstitialAd, which back and story copy call.
                        MyInterstitialAd = interstitialAd;

                        Log.i(REED_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                //load the ads again
                                if(adState)
                                {
                                    int requestConsent = getAdMobEUConsentState();
                                    switch (requestConsent)
                                    {
                                        case 2:
                                        case 3:
                                        {
                                            //Non-Personalized
                                            createNonPersonalizedInterstitialAd();
                                            break;
                                        }
                                        case 0:
                                        case 1:
                                        {
                                            //Personalization
                                            createPersonalizedInterstitialAd();
                                            break;
                                        }
                                    }
                                }

                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                            {
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;
                                Log.d(REED_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(REED_ACTIVITY_TAG, loadAdError.getMessage());
                        // Cleared so showInterstitialAd logs instead of showing an old ad.
                        MyInterstitialAd = null;
                    }
                });
    }
    //show ads
    public void showInterstitialAd()
    {
        // Shows nothing if loading has not finished or the last ad was already shown.
        if (MyInterstitialAd != null)
        {
            MyInterstitialAd.show(NReedActivity.this);
        } else
        {
            Log.d(REED_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Routes a view click through onBackPressed, so speech stopping and the multiple-of-5 ad check
     * still apply.
     */
    public void reedBack(View view)
    {
        onBackPressed();
    }

    //speech for story
    public void reedSpeech(View view)
    {
        // Only story entries have French text in descriptions_fr. In other sections the tap does
        // nothing.
        if(extra_section.equals("S_Story"))
        {
            if (speech.isSpeaking())
            {
                speech.stop();
            }
            //fr
            String s=descriptions_fr;
            // QUEUE_FLUSH drops anything still queued. Only the French text is spoken, with "fr"
            // as the utterance id.
            speech.speak(s, TextToSpeech.QUEUE_FLUSH,null,"fr");
        }
    }

    //copy for story
    public void reedCopy(View view)
    {
        if(extra_section.equals("S_Story"))
        {
            // Runs on each story copy tap before the connectivity check, so an interstitial that
            // has loaded is shown whether or not the copy succeeds.
            showInterstitialAd();
            // The copy happens only when base reports a connection. Otherwise a long message is
            // shown and the clipboard is left unchanged.
            if(base.isConnected())
            {
                //set copy
                String copied=title.getText().toString()+"\n"+descriptions.getText().toString()+"\n\n"+getString(R.string.base_divider)+"\n"+getString(R.string.main_share_text_1)+"\n"+getString(R.string.main_share_text_2)+"\n"+getString(R.string.app_link);
                //copy to clipboard
                ClipboardManager clipboardManager=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is the displayed title and description, then the divider, the
                // two share lines and the app link, labeled with the app name.
                ClipData clipData=ClipData.newPlainText(getString(R.string.app_name),copied);
                clipboardManager.setPrimaryClip(clipData);

                base.shortMessage(getString(R.string.base_copy_done));

            }
            else
            {
                //internet connection error
                base.longMessage(getResources().getString(R.string.base_net));
            }
        }
    }

    /**
     * Opens the sound settings screen. Any speed saved there is read again in onResume when this
     * screen returns.
     */
    public void reedSound(View view)
    {
        //go to sound settings
        startActivity(new Intent(this, ESoundSettingsActivity.class));
    }

}
