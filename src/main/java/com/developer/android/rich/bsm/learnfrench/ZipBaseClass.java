/*
 * Small helper bound to one Context. It stores and reads a locale choice as an integer in the
 * "LearnFranceDatabase" preferences, shows short or long toasts, and reports whether an active
 * network is connected.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

class ZipBaseClass {

    public static final String DATABASE_LOCALE_MODE = "Locale_Mode";

    private final Context context;

    ZipBaseClass(Context context) {
        this.context = context;
    }

    Locale getLocale() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LearnFranceDatabase",
                Context.MODE_PRIVATE);
        // Defaults to 0 (Locale.FRENCH) when nothing was saved; the values 0, 1 and 2 map to
        // FRENCH, FRANCE and CANADA_FRENCH in list order.
        int intLocale = sharedPreferences.getInt(DATABASE_LOCALE_MODE, 0);
        ArrayList<Locale> localeList = new ArrayList<>();
        localeList.add(Locale.FRENCH);
        localeList.add(Locale.FRANCE);
        localeList.add(Locale.CANADA_FRENCH);
        return localeList.get(intLocale);
    }

    /**
     * localeMode is stored as given, and getLocale uses it to index its three-entry list.
     */
    void setLocale(int localeMode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("LearnFranceDatabase",
                Context.MODE_PRIVATE).edit();
        editor.putInt(ZipBaseClass.DATABASE_LOCALE_MODE, localeMode);
        editor.apply();
    }

    void shortMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void longMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    boolean isConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // False when the service is unavailable, when no network is active, or when the active
            // network is not connected.
            connected = networkInfo != null && networkInfo.isConnected();
        }
        return connected;
    }
}
