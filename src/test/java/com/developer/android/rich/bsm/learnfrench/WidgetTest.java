/*
 * Tests the sentence home-screen widget through its configure screen, the rows WidgetService
 * serves for it, and the screen a tapped card opens. addWidget registers a widget id with the
 * shadow AppWidgetManager and opens the configure screen for that id. The chosen table is read
 * back from the LearnFranceWidget preferences under WidgetTable_ plus the id. rows and card
 * rebuild what the stack would show, and the first test replays a tap by sending the stack's
 * pending intent with the card's fill-in intent.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class WidgetTest extends AppTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Places the widget on the home screen, which opens its configure screen. */
    static WidgetSentenceConfigureActivity addWidget() {
        // The configure intent carries the new id, so the choice made on that screen is saved for
        // this widget alone.
        int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        return start(WidgetSentenceConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    static List<Object> titles(Activity configure) {
        SpinnerAdapter adapter = ((Spinner) configure.findViewById(R.id.widget_spinner)).getAdapter();
        List<Object> titles = new ArrayList<>();
        // Titles are collected in spinner order, so they must match the list in the database both
        // in content and in order.
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(adapter.getItem(i));
        return titles;
    }

    /** The stack's rows, as the widget's remote adapter asks WidgetService for them. */
    static RemoteViewsFactory rows(int id) {
        Intent intent = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The service is created before onGetViewFactory is called, and the factory reads its
        // table from the widget id in the intent.
        return Robolectric.buildService(WidgetService.class).create().get().onGetViewFactory(intent);
    }

    /** The card as the stack shows it: a collection item. */
    static View card(RemoteViews row, ViewGroup stack) {
        // addFlags and the collection-child flag are reached by reflection because they aren't
        // public API; with the flag set, apply inflates the row as a collection item, as the stack
        // would.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class,
                ReflectionHelpers.<Integer>getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        return row.apply(app(), stack);
    }

    static String table(int id) {
        return app().getSharedPreferences("LearnFranceWidget", Context.MODE_PRIVATE).getString("WidgetTable_" + id, null);
    }

    @Test
    public void widgetShowsTheChosenTableAndATappedCardOpensIt() throws Exception {
        WidgetSentenceConfigureActivity configure = addWidget();
        int id = configure.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        ZipDataBaseHelper data = new ZipDataBaseHelper(app());
        assertEquals(data.getData("All_Tables", "titles"), titles(configure));
        ((Spinner) configure.findViewById(R.id.widget_spinner)).setSelection(2);
        click(configure, R.string.base_done);
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals("a1_003", table(id));
        // A second widget, left on the first table, doesn't change what this widget's cards open.
        WidgetSentenceConfigureActivity second = addWidget();
        click(second, R.string.base_done);
        assertEquals("a1_001", table(second.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)));

        List<String> france = data.getData("a1_003", "france");
        List<String> arab = data.getData("a1_003", "arab");
        RemoteViewsFactory rows = rows(id);
        assertEquals(france.size(), rows.getCount());
        ViewGroup stack = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.widget_design_stack);
        View card = card(rows.getViewAt(3), stack);
        // A card joins the French sentence, the divider string and the Arabic sentence with
        // newlines, here for row 3.
        assertEquals(france.get(3) + "\n" + app().getString(R.string.base_half_divider) + "\n" + arab.get(3), ((TextView) card).getText().toString());

        // The tap fills the stack's template with the card's own intent.
        Object response = card.getTag(app().getResources().getIdentifier("fillInIntent", "id", "android"));
        ((PendingIntent) stack.getTag()).send(app(), 0, ReflectionHelpers.getField(response, "mFillIntent"));
        idle();
        // The intent the tap started is used to start the open screen, which shows the sentences
        // of row 3.
        OOpenActivity open = start(OOpenActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals(france.get(3), text(open, R.id.open_france));
        assertEquals(arab.get(3), text(open, R.id.open_arab));
        // When the screen is opened from a card, its notifications view is gone.
        assertEquals(View.GONE, open.findViewById(R.id.open_notifications).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchDeviceGetsFrenchTitlesAndAnUnknownTableIsReplaced() {
        WidgetSentenceConfigureActivity configure = addWidget();
        ZipDataBaseHelper data = new ZipDataBaseHelper(app());
        // Under the fr qualifier the spinner lists the titles_fr column instead of titles.
        assertEquals(data.getData("All_Tables", "titles_fr"), titles(configure));

        int id = configure.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        app().getSharedPreferences("LearnFranceWidget", Context.MODE_PRIVATE).edit().putString("WidgetTable_" + id, "a9_999").apply();
        RemoteViewsFactory rows = rows(id);
        // The saved table is read only after rows(id), because building the factory is where the
        // unknown a9_999 is replaced with one of the listed sections.
        String saved = table(id);
        assertNotEquals("a9_999", saved);
        assertTrue(saved, data.getData("All_Tables", "sections").contains(saved));
        // The row count then follows the table that replaced a9_999, not the unknown one.
        assertEquals(data.getData(saved, "france").size(), rows.getCount());
    }
}
