package com.developer.android.rich.bsm.learnfrench;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Home screen widget with a stack of sentences; tapping a card opens that sentence in
 * OOpenActivity.
 */
public class WidgetSentence extends AppWidgetProvider {
    public static final String WIDGET_STACK_ACTION = "StackAction";
    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";

	private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
		RemoteViews MyViews = new RemoteViews(context.getPackageName(), R.layout.widget_design_sentence);
		// Create intent to start widget service
        Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Putting the intent in its data URI makes each widget id give a different intent, so each
		// widget gets its own adapter and does not share one.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        MyViews.setRemoteAdapter(R.id.widget_design_stack, intent);
        MyViews.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
		// Widget on click pending intent
        Intent StackIntent = new Intent(context, WidgetSentence.class);
        StackIntent.setAction(WidgetSentence.WIDGET_STACK_ACTION);
        // Each card fills in this template with its own EXTRA_ITEM_POSITION and its widget's id.
        PendingIntent stackPendingIntent = PendingIntent.getBroadcast(context, 0, StackIntent, PendingIntent.FLAG_MUTABLE);
        MyViews.setPendingIntentTemplate(R.id.widget_design_stack, stackPendingIntent);
        // Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, MyViews);
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the preference associated with it.
		for (int appWidgetId : appWidgetIds) {
			WidgetSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
		}
	}

	/**
	 * Every broadcast comes here; only the stack action opens the activity, and all broadcasts are
	 * still passed to super so normal widget updates keep working.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Get Intent extra
        int itemPosition = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
        // check action
        if (WIDGET_STACK_ACTION.equals(intent.getAction())) {
            ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetSentence.class.getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgets = appWidgetManager.getAppWidgetIds(thisWidget);
            // Take the tapped card's widget id, or else the last widget id
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgets[appWidgets.length - 1]);
            // Get Shared Preferences
            SharedPreferences MyPreferences = context.getSharedPreferences("LearnFranceWidget",
                    Context.MODE_PRIVATE);
            // Get file name from Preferences
            String MyFileName = MyPreferences.getString("WidgetTable_" + appWidgetId, "a2_013");
            // Open sentence activity
            Intent MyOpenIntentMain = new Intent();
			MyOpenIntentMain.setClassName("com.developer.android.rich.bsm.learnfrench",
                    "com.developer.android.rich.bsm.learnfrench.OOpenActivity");
			// A receiver has no activity task, so NEW_TASK is needed to start an activity from
			// here.
			MyOpenIntentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyOpenIntentMain.putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.WIDGET_MODE);
			MyOpenIntentMain.putExtra(OOpenActivity.SENTENCES_TABLE, MyFileName);
			MyOpenIntentMain.putExtra(OOpenActivity.SENTENCES_NUM, itemPosition);
			context.startActivity(MyOpenIntentMain);
        }
        super.onReceive(context, intent);
	}
}
