package com.developer.android.rich.bsm.learnfrench;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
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
import java.io.InputStream;
import java.util.Objects;

/**
 * Screen that shows the archives text from a bundled asset file, with a banner ad and an
 * interstitial that is loaded only when the shared ad counter is a multiple of 3.
 */
public class JArchivesActivity extends AppCompatActivity {

    public static final String BASE_FRENCH_LANGUAGE = "français";
    private static final String ARCHIVES_ACTIVITY_TAG = "ARCHIVES_TAG";
    private InterstitialAd MyInterstitialAd;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the navigation bar (sticky immersive mode)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.j_archives_activity);
        Toolbar toolbar = findViewById(R.id.archives_toolbar);
        setSupportActionBar(toolbar);
        // Set the title and add the Up Button
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getString(R.string.main_archives));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Create the Archives text view
        TextView TVArchives = findViewById(R.id.archives_archives);
        // load the archives content text from txt file and set it to the text view
        InputStream is ;
        byte[] content;
        String locale = getResources().getConfiguration().locale.getDisplayLanguage();
        try {
            // The display language is compared with the French name of French, so this matches
            // only when the device reports its language name in French; every other locale falls
            // back to the Arabic file.
            if(locale.equals(BASE_FRENCH_LANGUAGE))
                is = getAssets().open("fr_archives.txt");
            else is = getAssets().open("ar_archives.txt");
            // read file and store it in a byte array
            content = new byte[is.available()];
            // available() is taken as the whole file size; read() may return fewer bytes than the
            // array holds, so it is called until the array is full or the stream ends.
            int charCount = 0, read;
            while ((read = is.read(content, charCount, content.length - charCount)) > 0)
                charCount += read;
            // close the input stream
            is.close();
            // Convert the byte array to a string and set it to the text view
            String Text = new String(content, 0, charCount);
            TVArchives.setText(Text);
            Log.d(ARCHIVES_ACTIVITY_TAG, String.valueOf(charCount));
        } catch (IOException ex) {ex.printStackTrace();}
        // Initialize the google mobile ads sdk
        MobileAds.initialize(this, initializationStatus -> {
            // The counter defaults to 1 here, so a fresh install (1 % 3 != 0) never loads an
            // interstitial on its first screen.
            int adsNum = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE)
                    .getInt("Show Ad num", 1);
            // Consent states 0 and 1 get personalised ads, 2 and 3 non-personalised ones; any
            // other stored value loads no ad at all.
            switch (getAdMobEUConsentState()) {
                case 0: case 1:
                    // Load personalised banner ad
                    createPersonalizedBannerAd();
                    // Default interstitial showing number is 3
                    if (adsNum % 3 == 0) createPersonalizedInterstitialAd();
                    break;
                case 2: case 3:
                    // Load non-personalized banner ad
                    createNonPersonalizedBannerAd();
                    // Default interstitial showing number is 3
                    if (adsNum % 3 == 0) createNonPersonalizedInterstitialAd();
                    break;
                default:
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, so the activity is already finishing when the
        // interstitial is shown over it.
        super.onBackPressed();
        // The same counter decides both loading in onCreate and showing here, so an ad is shown
        // only if it was requested when the screen opened and has finished loading by now.
        int adsNum = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE)
                .getInt("Show Ad num", 1);
        // Default interstitial showing number is 3
        if (adsNum % 3 == 0) showInterstitialAd();
        else replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hide the navigation bar (sticky immersive mode)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // <editor-fold des="Get EU Consent state" defaultstate="collapsed">

    private int getAdMobEUConsentState() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "LearnFranceDatabase", MODE_PRIVATE);
        return sharedPreferences.getInt("EU Consent", 0);
    }

    // </editor-fold>

    // <editor-fold des="Ads management" defaultstate="collapsed">

    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "LearnFranceDatabase", MODE_PRIVATE);
        // The default here is 0, not 1 as at the readers, so the first advance stores 1 (0 + 1),
        // leaving the first back press on a fresh install adless.
        int adNum = sharedPreferences.getInt("Show Ad num", 0)+1;
        // The stored value stays in 1..99; 99 + 1 = 100 wraps to 1, and the multiples of 3 within
        // that range trigger the interstitial.
        adNum = adNum < 100 ? adNum : 1; // Wrap the counter back to 1 once it reaches 100
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", adNum);
        editor.apply();
    }

    private Bundle getBundleAds()
    {
        // Get AdMob non-personalized ads
        Bundle extras = new Bundle();
        // AdMob's "npa" extra set to "1" asks for non-personalised ads.
        extras.putString("npa", "1");
        return extras;
    }

    // <editor-fold des="Banner Ads Partial" defaultstate="collapsed">

    private AdSize adaptiveBannerAdSize()
    {
        // Determine the adaptive banner width.
        int adWidth;
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        // The banner width is in dp; for example 1080 px at density 2.75 gives 392 dp after
        // truncation.
        adWidth = (int) (widthPixels / density);
        // Get the adaptive banner size based on the width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // Hide the ad container until the ad is loaded
        adContainerView = findViewById(R.id.archives_banner);
        // The container stays hidden until onAdLoaded, so a failed load never leaves an empty gap.
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        // Each call adds a new AdView to the same container; this runs once per onCreate through
        // the SDK initialisation callback.
        adContainerView.addView(adView);
        adView.loadAd(adRequest);

        // initialize the ad listener to hide the adContainerView in the case of error and show it
        // in the case ad get loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) { adContainerView.setVisibility(View.GONE); }
            @Override
            public void onAdLoaded() { adContainerView.setVisibility(View.VISIBLE); }
        });
    }

    // </editor-fold>

    // <editor-fold des="Banner Ads Request" defaultstate="collapsed">

    // Personalised ads
    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    // Non-personalised ads
    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(adRequest);
    }

    // </editor-fold>

    // <editor-fold des="Interstitial Ads Request" defaultstate="collapsed">

    // Personalised ads
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    // Non-personalised ads
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAdForOne(adRequest);
    }

    /**
     * Stores the loaded ad in MyInterstitialAd; a failed load clears it, so showInterstitialAd
     * just logs and skips.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(ARCHIVES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Drop the shown ad and advance the ad counter
                                MyInterstitialAd = null;
                                // The counter advances only once the ad has actually been shown;
                                // if it is never shown, the counter stays on the multiple of 3 and
                                // the next screen tries again.
                                replaceAdsNum();
                                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(ARCHIVES_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // Nothing is shown when the load is still pending or has failed, and the counter is then
        // left unchanged.
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold des="Controllers layout button listeners" defaultstate="collapsed">

    public void archivesBack(View view) {this.onBackPressed();}

    // </editor-fold>
}
