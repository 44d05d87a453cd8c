/*
 * Tests for the reading screens: grammar lessons, stories, the archives text and French-locale
 * titles. Expected lists come from LessonsTest.shipped queries on the bundled tables, and texts
 * and row read the list rows. asset reads the expected archive text from the module's assets
 * directory, so each check compares what the screen shows with the shipped data.
 */
package com.developer.android.rich.bsm.learnfrench;

import static com.developer.android.rich.bsm.learnfrench.LessonsTest.row;
import static com.developer.android.rich.bsm.learnfrench.LessonsTest.shipped;
import static com.developer.android.rich.bsm.learnfrench.LessonsTest.spoken;
import static com.developer.android.rich.bsm.learnfrench.LessonsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ReadingTest extends AppTest {

    static String asset(String name) throws Exception {
        // The relative path resolves against the working directory the tests run in.
        return new String(Files.readAllBytes(new File("src/main/assets/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void grammarTitleOpensItsLesson() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_grammar);
        MSectionsDoubleActivity grammar = next(main);
        ListView list = grammar.findViewById(R.id.sections_double_list);
        List<String> titles = shipped("select titles from S_Grammar");
        // The buttons must show every grammar title, in query order.
        assertEquals(titles, texts(list, R.id.design_section_double_button));

        // Clicking the third row (index 2) must open the lesson with titles.get(2) and the
        // description at the same index. The story layout stays hidden for grammar.
        row(list, 2).findViewById(R.id.design_section_double_button).performClick();
        NReedActivity lesson = next(grammar);
        assertEquals(titles.get(2), text(lesson, R.id.reed_title));
        assertEquals(shipped("select description from S_Grammar").get(2), text(lesson, R.id.reed_description));
        assertEquals(View.GONE, lesson.findViewById(R.id.reed_story_layout).getVisibility());
    }

    @Test
    public void storyShowsInBothLanguagesAndIsSpokenAndCopied() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_stories);
        MSectionsDoubleActivity stories = next(main);
        ListView list = stories.findViewById(R.id.sections_double_list);
        List<String> french = shipped("select titles_fr from S_Story");
        List<String> arabic = shipped("select titles_ar from S_Story");
        List<String> both = new ArrayList<>();
        for (int i = 0; i < french.size(); i++)
            both.add(french.get(i) + "\n" + arabic.get(i));
        assertEquals(both, texts(list, R.id.design_section_double_button));

        row(list, 1).findViewById(R.id.design_section_double_button).performClick();
        NReedActivity story = next(stories);
        assertEquals(both.get(1), text(story, R.id.reed_title));
        String frenchDescription = shipped("select description_fr from S_Story").get(1);
        String description = frenchDescription + "\n" + shipped("select description_ar from S_Story").get(1);
        assertEquals(description, text(story, R.id.reed_description));

        click(story, R.string.base_listen);
        // Listening speaks only the French half of the description.
        assertEquals(frenchDescription, spoken());
        click(story, R.string.base_copy);
        String copied = ((ClipboardManager) story.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with the title, the full description and a blank line. The rest
        // is not checked.
        assertTrue(copied, copied.startsWith(both.get(1) + "\n" + description + "\n\n"));
    }

    @Test
    public void archivesShowTheArabicText() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_archives);
        JArchivesActivity archives = next(main);
        assertEquals(asset("ar_archives.txt"), text(archives, R.id.archives_archives));
    }

    @Test
    @Config(qualifiers = "fr")
    public void inFrenchTitlesAndArchivesAreFrench() throws Exception {
        BMainActivity main = start(BMainActivity.class);
        click(main, R.string.main_a2);
        ListView list = next(main).findViewById(R.id.sections_list);
        assertEquals(shipped("select titles_fr from A2_A_Archive"), texts(list, R.id.design_section_button));
        click(main, R.string.main_archives);
        JArchivesActivity archives = next(main);
        assertEquals(asset("fr_archives.txt"), text(archives, R.id.archives_archives));
    }
}
