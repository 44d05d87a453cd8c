/*
 * Supplies the stack items of each sentence widget, with onGetViewFactory building one factory per
 * request. The factory's constructor resolves the widget's section table from the preference key
 * that the configuration screen writes, falling back to DEFAULT_TABLE. A name not found in
 * All_Tables is replaced by a random listed section, which is saved back. The factory loads the
 * "france" and "arab" columns of that table once, and each item shows the pair at one index joined
 * by a divider string, with a fill-in intent carrying that index and the widget id.
 */
package com.developer.android.rich.bsm.learnfrench;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService {

    /**
     * Used when no section has been saved for a widget id.
     */
    public static final String DEFAULT_TABLE = "a2_013";

    class widget_factory implements RemoteViewsFactory {
        private final Context context;
        private final ArrayList<String> franceData;
        private final ArrayList<String> arabData;
        private final int appWidgetId;

        /**
         * All lookups happen here, once per factory; onDataSetChanged is empty, so the lists are
         * not reloaded afterwards.
         */
        widget_factory(Context context, Intent intent) {
            this.context = context;

            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
            String table_name = sharedPreferences.getString(
                    WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);

            ZipDataBaseHelper myDatabaseHelper = new ZipDataBaseHelper(context);
            try {
                myDatabaseHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ArrayList<String> dbTableName = myDatabaseHelper.getData("All_Tables", "sections");

            // Only names present in the sections column of All_Tables are queried directly.
            if (dbTableName.contains(table_name)) {
                franceData = myDatabaseHelper.getData(table_name, "france");
                arabData = myDatabaseHelper.getData(table_name, "arab");
            } else {
                Random random = new Random();
                // Picks a random index from 0 to size-1 of the listed sections.
                int rand = random.nextInt(dbTableName.size());

                SharedPreferences.Editor editor = getSharedPreferences(
                        WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
                editor.putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId,
                        dbTableName.get(rand));
                editor.apply();

                sharedPreferences = context.getSharedPreferences(
                        WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
                // Re-reads the key just written; apply updates the in-memory preferences at once,
                // so this returns the random pick.
                table_name = sharedPreferences.getString(
                        WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);

                franceData = myDatabaseHelper.getData(table_name, "france");
                arabData = myDatabaseHelper.getData(table_name, "arab");
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public long getItemId(int index) {
            // Ids equal positions, which is consistent with hasStableIds below.
            return index;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onCreate() {

        }

        @Override
        public int getCount() {
            // The item count follows the French list; getViewAt expects the Arabic list to have at
            // least as many entries.
            return franceData.size();
        }

        @Override
        public RemoteViews getViewAt(int index) {
            // For example, index 0 yields the French sentence, then a line with the divider
            // string, then the Arabic sentence.
            String finalText = franceData.get(index) + "\n" +
                    getString(R.string.base_half_divider) + "\n" +
                    arabData.get(index);
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_design_layout);
            widgetView.setTextViewText(R.id.widget_design_layout, finalText);

            Intent fillInIntent = new Intent();
            // The host merges this with the click template set in the configuration screen, so the
            // broadcast to WidgetSentence carries this position and widget id.
            fillInIntent.putExtra("extraItemPosition", index);
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            widgetView.setOnClickFillInIntent(R.id.widget_design_layout, fillInIntent);
            return widgetView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new widget_factory(getApplicationContext(), intent);
    }
}
