// Stand-in for AdMob (no ad network here): an interstitial that always loads and shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private final AdRequest adRequest;
    private FullScreenContentCallback callback;

    private InterstitialAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    // Every load succeeds: onAdLoaded runs later on the main thread.
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = new InterstitialAd(adRequest);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Showed, then dismissed, both later on the main thread, on the callback set by then.
    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        });
        handler.post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    // Not in the real API: the request this ad was loaded with, for tests.
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
