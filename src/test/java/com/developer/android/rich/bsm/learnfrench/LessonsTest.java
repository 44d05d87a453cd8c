/*
 * Walks the lesson screens from the main menu and compares what they show, speak, share and copy
 * with rows read straight from the shipped database file. shipped opens that asset outside the
 * app, row builds a row view through the list's adapter, and texts collects one TextView per row.
 * Expected and shown values therefore come from separate paths. greetings opens the first A1
 * section, which the sentence tests compare with table a1_001.
 */
package com.developer.android.rich.bsm.learnfrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LessonsTest extends AppTest {

    /** One column of a query on the shipped database, read apart from the app. */
    static List<String> shipped(String sql) {
        // The relative path resolves against the working directory, so these tests must run from
        // the module folder that contains src/main/assets.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/french_database.db", null, SQLiteDatabase.OPEN_READONLY);
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor before the database is closed below.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        }
        db.close();
        return values;
    }

    /** The view of the given row of a screen's list, as the list shows it. */
    static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter build a fresh view, so rows off screen
        // can be read too, unlike with ListView.getChildAt.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return texts;
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static int background(View view) {
        // 0 when the view has no background; otherwise the drawable resource id the background was
        // created from, for comparison with R.drawable values.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void everyLevelAndTheBookListTheirTitles() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        int[] buttons = {R.string.main_a1, R.string.main_a2, R.string.main_b1, R.string.main_b2, R.string.main_c1, R.string.main_c2, R.string.main_book};
        // Each prefix names the archive table of its level: "A1_A", for example, gives
        // A1_A_Archive. "Q" is the book reached through main_book.
        String[] sections = {"A1_A", "A2_A", "B1_A", "B2_A", "C1_A", "C2_A", "Q"};
        for (int s = 0; s < sections.length; s++) {
            click(main, buttons[s]);
            KSectionsActivity level = next(main);
            ListView list = level.findViewById(R.id.sections_list);
            String table = sections[s] + "_Archive";
            assertEquals(table, shipped("select titles from " + table), texts(list, R.id.design_section_button));

            List<String> tables = shipped("select sections from " + table);
            int last = tables.size() - 1;
            // Taps the last section, for example index 9 when the archive lists 10 tables, and
            // expects that table's sentences on the next screen.
            row(list, last).findViewById(R.id.design_section_button).performClick();
            LSentencesActivity sentences = next(level);
            // The tapped row's table name is passed on as the TABLE_NAME extra.
            assertEquals(tables.get(last), sentences.getIntent().getStringExtra("TABLE_NAME"));
            assertEquals(shipped("select france from " + tables.get(last)), texts(sentences.findViewById(R.id.sentences_list), R.id.design_sentences_france));
            boolean book = sections[s].equals("Q");
            int other = R.drawable.application_background_quran;
            // Only the book uses the application_background_quran drawable, on both its section
            // list and its sentence screen; every level checks both screens in both directions.
            assertEquals(table, book, background(level.findViewById(R.id.sections_background)) == other);
            assertEquals(table, book, background(sentences.findViewById(R.id.sentences_background)) == other);
        }
    }

    private static LSentencesActivity greetings() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_a1);
        KSectionsActivity level = next(main);
        row(level.findViewById(R.id.sections_list), 0).findViewById(R.id.design_section_button).performClick();
        return next(level);
    }

    @Test
    public void sentencesShowEveryPairAndSpeakShareCopyIt() throws Exception {
        LSentencesActivity sentences = greetings();
        ListView list = sentences.findViewById(R.id.sentences_list);
        List<String> france = shipped("select france from a1_001");
        assertEquals(france, texts(list, R.id.design_sentences_france));
        assertEquals(shipped("select arab from a1_001"), texts(list, R.id.design_sentences_arab));

        row(list, 1).findViewById(R.id.design_sentences_speech).performClick();
        assertEquals(france.get(1), spoken());
        // Tapping the French text itself speaks it too, not only the speech icon.
        row(list, 2).findViewById(R.id.design_sentences_france).performClick();
        assertEquals(france.get(2), spoken());
        // The bar under the list, whose Listen speaks them all.
        View bar = ((ViewGroup) sentences.findViewById(R.id.sentences_background)).getChildAt(1);
        find(bar, sentences.getString(R.string.base_listen)).performClick();
        // Listen speaks every French sentence of the table at once, joined by newlines.
        assertEquals(String.join("\n", france), spoken());

        // Expected start of the shared text: the French line, the Arabic line, then a blank line;
        // the app link ends it.
        String pair = france.get(3) + "\n" + shipped("select arab from a1_001").get(3) + "\n\n";
        row(list, 3).findViewById(R.id.design_sentences_share).performClick();
        Intent chooser = shadowOf(sentences).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith(pair) && shared.endsWith(sentences.getString(R.string.app_link)));
        row(list, 3).findViewById(R.id.design_sentences_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) sentences.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts on the clipboard exactly the text that share sent.
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void offlineSentencesAreNeitherSharedNorCopied() throws Exception {
        LSentencesActivity sentences = greetings();
        // Removes the active network, which both share and copy check.
        shadowOf((ConnectivityManager) sentences.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = sentences.findViewById(R.id.sentences_list);
        // Clears earlier toasts so the count below holds only these two taps.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.design_sentences_share).performClick();
        row(list, 0).findViewById(R.id.design_sentences_copy).performClick();
        assertNull(shadowOf(sentences).getNextStartedActivity());
        assertFalse(((ClipboardManager) sentences.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // One toast per tap, each with the no-network text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(sentences.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
    }
}
