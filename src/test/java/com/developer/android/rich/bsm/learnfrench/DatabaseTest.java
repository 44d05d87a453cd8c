/*
 * Checks that ZipDataBaseHelper copies the shipped database into the app's databases folder, keeps
 * that copy while its version matches, and replaces it when the copy is older. It also checks that
 * the helper's queries return the shipped rows. change and count open the copy directly, apart
 * from the helper, either to alter it as an old install would have or to read it back.
 */
package com.developer.android.rich.bsm.learnfrench;

import static com.developer.android.rich.bsm.learnfrench.LessonsTest.shipped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class DatabaseTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The path the helper is expected to copy to; the tests read and write this file directly.
     */
    private final File copy = new File(context.getApplicationInfo().dataDir + "/databases/french_database.db");

    /** Changes the copy the app keeps, as an older install of the app had left it. */
    private void change(String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String sql : statements)
            db.execSQL(sql);
        db.close();
    }

    private long count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long value = DatabaseUtils.longForQuery(db, sql, null);
        db.close();
        return value;
    }

    @Test
    public void theCopyIsMadeOnceAndReplacedWhenOlder() throws Exception {
        assertFalse(copy.exists());
        new ZipDataBaseHelper(context).createDatabase();
        assertEquals(shipped("select france from a1_001"), new ZipDataBaseHelper(context).getData("a1_001", "france"));

        change("insert into a1_001 values ('Merci !', 'شكرًا!')");
        new ZipDataBaseHelper(context).createDatabase();
        // The copy with its added row is kept: 6 shipped rows plus 1 make 7, so the second
        // createDatabase did not copy again.
        assertEquals(7, count("select count(*) from a1_001"));

        change("update App_Information set version_number = 1");
        new ZipDataBaseHelper(context).createDatabase();
        // With version_number lowered to 1, the copy is replaced by the shipped database: the
        // added row is gone and the version is back to 2.
        assertEquals(6, count("select count(*) from a1_001"));
        assertEquals(2, count("select version_number from App_Information"));
    }

    @Test
    public void queriesReturnTheRowsAskedFor() throws Exception {
        ZipDataBaseHelper helper = new ZipDataBaseHelper(context);
        // Without the copy, callers get the no-data message instead of rows.
        assertEquals(List.of(context.getString(R.string.base_data)), helper.getData("a1_001", "france"));
        assertEquals(context.getString(R.string.base_data), helper.getOne("S_Story", "titles_fr", "titles_ar", "القطّ الصغير"));

        helper.createDatabase();
        assertEquals(shipped("select arab from q_002"), helper.getData("q_002", "arab"));
        assertEquals(shipped("select titles_fr from All_Tables"), helper.getFullData("All_Tables", "titles_fr"));
        List<String> titles = shipped("select titles_ar from S_Story");
        // getOne finds the row whose titles_ar equals the third title and returns its
        // description_fr, which is compared with the third description read from the shipped file.
        assertEquals(shipped("select description_fr from S_Story").get(2), helper.getOne("S_Story", "description_fr", "titles_ar", titles.get(2)));
    }
}
