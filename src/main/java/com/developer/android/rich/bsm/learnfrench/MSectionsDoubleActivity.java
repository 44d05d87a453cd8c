/*
 * Lists the entries of one lesson section, read from the bundled database, and opens the reading
 * screen for the tapped entry. The section name from the starting intent picks the adapter:
 * "S_Grammar" gets titles with descriptions, and any other section gets French and Arabic title
 * pairs. Each tapped row starts NReedActivity with the title, the section name and the row
 * position. Once MobileAds initializes, the stored consent value chooses personalized or
 * non-personalized requests, and an interstitial is loaded only when the stored "Show Ad num"
 * counter is a multiple of 3. onBackPressed reads the same counter to either show that
 * interstitial or advance the counter.
 */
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

public class MSectionsDoubleActivity extends AppCompatActivity
{
    /**
     * Intent extra key for the tapped title. For non-grammar sections it carries the Arabic title,
     * which NReedActivity uses as the lookup key against the titles_ar column.
     */
    public static final String DOUBLE_EXTRA_TITLE ="DOUBLE_EXTRA_TITLE";
    /**
     * Column names passed to getData and reused by NReedActivity for its story lookups.
     */
    public static final String DOUBLE_SQLITE_TITLES_AR="titles_ar";
    public static final String DOUBLE_SQLITE_TITLES_FR="titles_fr";
    /**
     * Read from the "SECTION_NAME" extra in onCreate. It chooses the adapter and is forwarded
     * unchanged to the reading screen.
     */
    private String sectionName;
    private static final String SECTIONS_DOUBLE_ACTIVITY_TAG="SECTIONS_DOUBLE_TAG";

    //banner ads
    private FrameLayout adContainerView;
    //interstitial ads
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in sticky immersive mode. onResume applies the same flags
        // again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.m_sections_double_activity);

        // Throws NullPointerException if the activity starts without extras. A missing
        // "SECTION_NAME" gives null, and the equals call below would then throw.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        sectionName = extras.getString("SECTION_NAME");

        ListView list=findViewById(R.id.sections_double_list);
        // createDatabase failures are only printed, and the queries below still run against
        // whatever database exists.
        ZipDataBaseHelper My_Database_Helper=new ZipDataBaseHelper(getApplicationContext());
        try {
            My_Database_Helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //S_Grammar
        if(!sectionName.equals("S_Grammar"))
        {
            // The two lists are used in parallel: the story adapter indexes both with the same
            // position and takes its row count from the Arabic list, so they must have equal
            // length and order.
            ArrayList<String> titles_ar=My_Database_Helper.getData(sectionName,DOUBLE_SQLITE_TITLES_AR);
            ArrayList<String> titles_fr=My_Database_Helper.getData(sectionName,DOUBLE_SQLITE_TITLES_FR);
            list.setAdapter(new MyStoryAdapter(titles_ar,titles_fr));
        }
        else
        {
            // Grammar rows use the "titles" and "description" columns. Descriptions travel to the
            // reader through the intent instead of being looked up again.
            ArrayList<String> titles=My_Database_Helper.getData(sectionName,"titles");
            ArrayList<String> descriptions=My_Database_Helper.getData(sectionName,"description");
            list.setAdapter(new MyGrammarAdapter(titles,descriptions));
        }

        //ADS
        MobileAds.initialize(this, initializationStatus ->
        {
            SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
            // The default of 1 is used when the counter was never stored. Since 1 % 3 != 0, no
            // interstitial is requested on a first visit.
            int Ads_num = preferences.getInt("Show Ad num", 1);
            //check for ads (Personalization or Non-Personalized)
            int requestConsent = getAdMobEUConsentState();
            // Values 2 and 3 select non-personalized requests, and 0 and 1 select personalized
            // ones. Any other stored value matches no case, so no banner or interstitial is
            // loaded.
            switch (requestConsent)
            {
                case 2:
                case 3:
                {
                    //Non-Personalized
                    //banner ads
                    createNonPersonalizedBannerAd();
                    // This is the same multiple-of-3 test that onBackPressed uses, so the ad is
                    // only fetched on visits where it may be shown. Example: a counter of 6 loads
                    // here, and back then tries to show it.
                    if(Ads_num%3==0){createNonPersonalizedInterstitialAd();}
                    break;
                }
                case 0:
                case 1:
                {
                    //Personalization
                    //banner ads
                    createPersonalizedBannerAd();
                    if(Ads_num%3==0){createPersonalizedInterstitialAd();}
                    break;
                }
            }
        });
    }//end of onCreate

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first, then the ad and counter logic runs while the
        // screen is being left.
        super.onBackPressed();
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        int Ads_num = preferences.getInt("Show Ad num", 1);
        // The counter only advances in onAdShowedFullScreenContent on this path. If the ad had not
        // loaded yet, the counter stays a multiple of 3 and the next visit loads and tries again.
        if (Ads_num % 3 == 0)
        {
            showInterstitialAd();
        } else
        {
            // On every other visit the counter simply advances. Example: 4 becomes 5, and the next
            // back press then sees 5 and advances it to 6.
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    //get EU ads
    private int getAdMobEUConsentState()
    {

        final String ADMOB_DATA = "LearnFranceDatabase";
        SharedPreferences pref = getSharedPreferences(ADMOB_DATA, MODE_PRIVATE);
        // An unset consent defaults to 0, which takes the personalized branch.
        return pref.getInt("EU Consent", 0);
    }

    //set ads
    private void replaceAdsNum()
    {
        SharedPreferences preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
        // The default here is 0, while the readers use 1. If the key is missing, the first
        // increment stores 1, which matches what they assumed.
        int Ads_num = preferences.getInt("Show Ad num", 0);
        Ads_num = Ads_num + 1;
        // This keeps the counter in 1..99. Example: 98 is stored as 99, and the next increment
        // (100) wraps to 1.
        if (Ads_num < 100)
        {
            preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Show Ad num", Ads_num);
            editor.apply();
        } else
        {
            Ads_num = 1;
            preferences = getSharedPreferences("LearnFranceDatabase", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Show Ad num", Ads_num);
            editor.apply();
        }
    }

    //Non-Personalized ads method
    private Bundle getBundleAds()
    {
        Bundle extras = new Bundle();
        // The "npa" = "1" network extra tells the AdMob adapter to serve non-personalized ads.
        extras.putString("npa", "1");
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
        // The container starts hidden and is shown only by onAdLoaded, so a failed or pending
        // banner leaves no empty space.
        adContainerView = findViewById(R.id.sections_double_banner);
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
        loadInterstitialAdForOne(adRequestForOne);
    }

    //Non-Personalized
    private void createNonPersonalizedInterstitialAd()
    {
        AdRequest adRequestForOne = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAdForOne(adRequestForOne);
    }

    //load
    private void loadInterstitialAdForOne(AdRequest adRequest)
    {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                    {
                        // Stored so showInterstitialAd, called from onBackPressed, can find it.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                            {
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;
                                // The counter advances only after an ad was actually displayed.
                                // Example: 3 becomes 4, so the next visit does not load or show an
                                // interstitial.
                                replaceAdsNum();
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                    {
                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, loadAdError.getMessage());
                        // Cleared so showInterstitialAd logs instead of showing a stale ad.
                        MyInterstitialAd = null;
                    }
                });
    }
    //show ads
    public void showInterstitialAd()
    {
        // No waiting or retrying happens here: if loading has not finished by the time back is
        // pressed, this visit shows no interstitial.
        if (MyInterstitialAd != null)
        {
            MyInterstitialAd.show(MSectionsDoubleActivity.this);
        } else
        {
            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Routes a view click through onBackPressed, so the counter and ad handling also apply to this
     * button.
     */
    public void sectionsDoubleBack(View view)
    {
        onBackPressed();
    }

    //Adapter
    //story
    private class MyStoryAdapter extends BaseAdapter
    {
        /**
         * Parallel lists: the same index gives the Arabic and French title of one entry.
         */
        private final ArrayList<String> array_titles_ar;
        private final ArrayList<String> array_titles_fr;

        MyStoryAdapter(ArrayList<String> titles_ar, ArrayList<String> titles_fr)
        {
            this.array_titles_ar =titles_ar;
            this.array_titles_fr =titles_fr;
        }

        @Override
        public int getCount()
        {
            return array_titles_ar.size();
        }

        @Override
        public Object getItem(int position)
        {
            return array_titles_ar.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a fresh row on every call, ignoring the recycled view. The button shows the
         * French title above the Arabic one and opens the reader for that row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            //inflate
            view=getLayoutInflater().inflate(R.layout.private_design_section_double,null);
            Button button=view.findViewById(R.id.design_section_double_button);
            button.setText(array_titles_fr.get(position)+"\n"+array_titles_ar.get(position));

            //on clicks
            button.setOnClickListener(v ->
            {
                Intent intent=new Intent(getApplicationContext(),NReedActivity.class);
                // The Arabic title is sent as the key, and NReedActivity looks up the story text
                // by it.
                intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles_ar.get(position));
                intent.putExtra("SECTION_NAME",sectionName);
                // The row position becomes the reader's ad counter. NReedActivity shows an
                // interstitial on back when it is a multiple of 5, e.g. positions 0, 5 and 10.
                intent.putExtra("Extra Ads Num",position);
                startActivity(intent);
            });
            return view;
        }
    }

    //grammar
    private class MyGrammarAdapter extends BaseAdapter
    {
        /**
         * Parallel lists of grammar titles and their full descriptions.
         */
        private final ArrayList<String> array_titles;
        private final ArrayList<String> array_descriptions;

        MyGrammarAdapter(ArrayList<String> titles, ArrayList<String> descriptions)
        {
            this.array_titles =titles;
            this.array_descriptions=descriptions;
        }

        @Override
        public int getCount()
        {
            return array_titles.size();
        }

        @Override
        public Object getItem(int position)
        {
            return array_titles.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            //inflate
            view=getLayoutInflater().inflate(R.layout.private_design_section_double,null);
            Button button=view.findViewById(R.id.design_section_double_button);
            button.setText(array_titles.get(position));

            //on clicks
            button.setOnClickListener(v ->
            {
                Intent intent=new Intent(getApplicationContext(),NReedActivity.class);
                intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles.get(position));
                // The description goes straight into the intent, so the reader displays it without
                // another database query.
                intent.putExtra(NReedActivity.DOUBLE_SQLITE_DESCRIPTION,array_descriptions.get(position));
                intent.putExtra("SECTION_NAME",sectionName);
                intent.putExtra("Extra Ads Num",position);
                startActivity(intent);
            });
            return view;
        }
    }

}
