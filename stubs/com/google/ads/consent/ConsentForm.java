// Stand-in for the Consent SDK (no consent server here): a form that opens and closes with no choice made.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    // onConsentFormLoaded later on the main thread.
    public void load() {
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    // Opened, then closed with the stored status and no ad-free wish, later on the main thread.
    public void show() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::onConsentFormOpened);
        handler.post(() -> listener.onConsentFormClosed(
                ConsentInformation.getInstance(context).getConsentStatus(), Boolean.FALSE));
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
