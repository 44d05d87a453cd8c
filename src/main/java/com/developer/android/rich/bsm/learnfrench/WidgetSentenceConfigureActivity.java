/*
 * Configuration screen shown when a sentence widget is placed. It lists sections from the
 * All_Tables table in a spinner. When the user confirms, it stores the chosen section name under a
 * per-widget preference key, wires the widget's stack view to WidgetService and returns RESULT_OK.
 * WidgetService reads this preference file and key prefix back to decide which table feeds each
 * widget, so the two must stay in step.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

public class WidgetSentenceConfigureActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Spinner spinner_tables;

    /**
     * Section (table) names, matched by index to the titles shown in the spinner.
     */
    private ArrayList<String> array_tables = new ArrayList<>();

    /**
     * Prefix of the per-widget key; for widget id 7 the key becomes "WidgetTable_7".
     */
    public static final String DATABASE_WIDGET_TABLE = "WidgetTable_";
    public static final String DATABASE_WIDGET_BASE = "LearnFranceWidget";
    public static final String SQLITE_ARCHIVES = "All_Tables";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.widget_sentence_configure);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Cancelled is set up front, so leaving the screen by any route other than configureDone
        // reports to the widget host that placement was cancelled.
        setResult(RESULT_CANCELED, resultValue);

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        spinner_tables = findViewById(R.id.widget_spinner);

        ArrayList<String> spinner_data_tables;

        ZipDataBaseHelper dataBaseHelper = new ZipDataBaseHelper(getApplicationContext());
        try {
            // Copies the bundled database into place if needed; an IOException here is only
            // printed, and the reads below then use whatever database file is present.
            dataBaseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the French titles column when the device locale's language name reads "français",
        // otherwise the default titles column.
        if (getResources().getConfiguration().locale.getDisplayLanguage().equals("français")) {
            spinner_data_tables = dataBaseHelper.getFullData(SQLITE_ARCHIVES, "titles_fr");
        } else {
            spinner_data_tables = dataBaseHelper.getFullData(SQLITE_ARCHIVES, "titles");
        }

        // Both lists come from the same "Select *" query on All_Tables, so spinner position i
        // names the section at index i of array_tables.
        array_tables = dataBaseHelper.getFullData(SQLITE_ARCHIVES, "sections");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                spinner_data_tables);
        spinner_tables.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
        editor.remove(DATABASE_WIDGET_TABLE + appWidgetId);
        editor.apply();
    }

    /**
     * Click handler for the confirm view; it saves the chosen section before updating the widget,
     * so the factory built for this widget finds the new value in the same preferences.
     */
    public void configureDone(View view) {
        int position = spinner_tables.getSelectedItemPosition();
        String table_name = array_tables.get(position);

        SharedPreferences.Editor editor = getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
        editor.putString(DATABASE_WIDGET_TABLE + appWidgetId, table_name);
        editor.apply();

        //update widget view
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.widget_design_sentence);
        Intent serviceIntent = new Intent(this, WidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the intent's own URI as its data makes the service intent differ per widget id,
        // because intent matching ignores extras; without it, different widgets could share one
        // factory.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        Intent clickIntent = new Intent(this, WidgetSentence.class);
        clickIntent.setAction("StackAction");
        // Template shared by every stack item; each item's fill-in intent adds its own position and
        // widget id before the broadcast goes out.
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_MUTABLE);
        widgetView.setPendingIntentTemplate(R.id.widget_design_stack, clickPendingIntentTemplate);

        // Stack items come from WidgetService, and the text view is shown in their place while the
        // adapter has no items.
        widgetView.setRemoteAdapter(R.id.widget_design_stack, serviceIntent);
        widgetView.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
