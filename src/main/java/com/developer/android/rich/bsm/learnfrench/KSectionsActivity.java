package com.developer.android.rich.bsm.learnfrench;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the titles of a section's archive table and opens LSentencesActivity for the table chosen;
 * it has the same ad counter and consent handling as JArchivesActivity.
 */
public class KSectionsActivity extends AppCompatActivity {

    public static final String EXTRA_SQLITE_SECTION = "SECTION_NAME";
    public static final String EXTRA_SQLITE_SECTIONS = "sections";
    public static final String EXTRA_SQLITE_TITLES = "titles";
    public static final String EXTRA_SQLITE_TITLES_FR = "titles_fr";
    public static final String EXTRA_SQLITE_TABLE_NAME = "TABLE_NAME";
    public static final String EXTRA_ADS_NUM = "Extra Ads Num";
    private static final String SECTIONS_ACTIVITY_TAG = "SECTIONS_TAG";
    private static final String EXTRA_SQLITE_ARCHIVE = "_Archive";
    private InterstitialAd MyInterstitialAd;
    private ArrayList<String> tablesArray;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the navigation bar (sticky immersive mode)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.k_sections_activity);
        // Get the extra information that send the sections activity with
        Bundle b = Objects.requireNonNull(getIntent().getExtras());
        // The table is named after the section plus "_Archive", so section "Q" reads table
        // "Q_Archive".
        String arch_table_name = b.getString(EXTRA_SQLITE_SECTION)
                + EXTRA_SQLITE_ARCHIVE;
        // Create the list view
        ListView sectionsList = findViewById(R.id.sections_list);
        // Set different background if Quran activity layout
        if (arch_table_name.equals("Q"+ EXTRA_SQLITE_ARCHIVE)) {
            LinearLayout sectionsBackground = findViewById(R.id.sections_background);
            sectionsBackground.setBackgroundResource(R.drawable.application_background_quran);
        }
        // Open the ZipDataBaseHelper class
        ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(getApplicationContext()) ;
        // Create the database
        try{ myDbHelper.createDatabase(); }
        catch(IOException ioe) { ioe.printStackTrace(); }
        // Make an array list of titles and get the sections array list
        String locale = getResources().getConfiguration().locale.getDisplayLanguage();
        ArrayList<String> stringArrayList ;
        // Same display-language test as JArchivesActivity, picking the French or the other titles
        // column.
        if(locale.equals(JArchivesActivity.BASE_FRENCH_LANGUAGE))
            stringArrayList = myDbHelper.getFullData(arch_table_name, EXTRA_SQLITE_TITLES_FR) ;
        else stringArrayList = myDbHelper.getFullData(arch_table_name, EXTRA_SQLITE_TITLES) ;
        // Titles and table names come from two reads of the same table; a click uses the row
        // position in one list to index the other, so both must keep the same order and length.
        tablesArray = myDbHelper.getFullData(arch_table_name, EXTRA_SQLITE_SECTIONS) ;
        // Create the sections adapter and add its data (Titles and Tables names)
        MySectionsAdapter sectionsAdapter = new MySectionsAdapter(stringArrayList) ;
        sectionsList.setAdapter(sectionsAdapter) ;
        // Initialize the google mobile ads sdk
        MobileAds.initialize(this, initializationStatus -> {
            // The counter defaults to 1, so a first launch skips the interstitial load.
            int adsNum = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE)
                    .getInt("Show Ad num", 1);
            // States 0 and 1 are personalised, 2 and 3 non-personalised; other values load no ads.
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
        // The screen finishes before the interstitial shows; when no ad is due, the counter
        // advances instead.
        super.onBackPressed();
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
        // Reading with default 0 makes the first stored value 1.
        int adNum = sharedPreferences.getInt("Show Ad num", 0)+1;
        // The counter is kept in 1..99 by wrapping 100 back to 1.
        adNum = adNum < 100 ? adNum : 1; // Wrap the counter back to 1 once it reaches 100
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", adNum);
        editor.apply();
    }

    private Bundle getBundleAds()
    {
        // Get AdMob non-personalized ads
        Bundle extras = new Bundle();
        // "npa" = "1" requests non-personalised ads.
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
        // The pixel width is converted to dp for the adaptive size, e.g. 720 px / 2.0 = 360 dp.
        adWidth = (int) (widthPixels / density);
        // Get the adaptive banner size based on the width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // Hide the ad container until the ad is loaded
        adContainerView = findViewById(R.id.sections_banner);
        // The container is hidden until the ad loads and hidden again on failure.
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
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
     * The field is replaced on load and cleared on failure or once shown, so a non-null value is
     * always a ready, unshown ad.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Drop the shown ad and advance the ad counter
                                MyInterstitialAd = null;
                                // The counter advances after a shown ad, which moves it off the
                                // multiple of 3 so the next screens skip loading.
                                replaceAdsNum();
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // A missing ad is only logged, and the counter stays where it is.
        if (MyInterstitialAd != null) MyInterstitialAd.show(this);
        else Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold des="Controllers layout button listeners" defaultstate="collapsed">

    public void sectionsBack(View view) {this.onBackPressed();}

    // </editor-fold>

    // <editor-fold des="Private class MySectionsAdapter" defaultstate="collapsed">

    private class MySectionsAdapter extends BaseAdapter {

        private final ArrayList<String> array_titles ;

        /**
         * Keeps the given list itself, so it must stay index-aligned with tablesArray.
         */
        MySectionsAdapter(ArrayList<String> titles) { array_titles = titles; }

        @Override public int getCount() { return array_titles.size(); }

        @Override public Object getItem(int position) { return array_titles.get(position); }

        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Create a design view that initialized by private_design_section layout
            View design = getLayoutInflater().inflate(R.layout.private_design_section, null);
            // Initialize the section button in design view
            Button btn_section = design.findViewById(R.id.design_section_button);
            btn_section.setText(array_titles.get(position));
            // Add the sentences activity listener to the section button
            btn_section.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(),
                        LSentencesActivity.class);
                // The position picks the matching table name from tablesArray; for example, row 2
                // opens the third table read.
                intent.putExtra(EXTRA_SQLITE_TABLE_NAME, tablesArray.get(position));
                // The row position is passed under the ads-count extra.
                intent.putExtra(EXTRA_ADS_NUM, position);
                startActivity(intent) ;
            });
            return design;
        }
    }

    // </editor-fold>
}
