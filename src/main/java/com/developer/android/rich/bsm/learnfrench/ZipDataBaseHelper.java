package com.developer.android.rich.bsm.learnfrench;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves a database shipped in assets, copied into the app's databases folder rather than built by
 * onCreate.
 */
class ZipDataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "french_database.db";
    private static final int DATABASE_VERSION = 2;
    private static final String HELPER_TAG = "HELPER_TAG";
    /**
     * Static but set by every constructor; each instance uses the path of the last one built.
     */
    private static String DATABASE_PATH;

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    ZipDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The bundled file is replaced by deleting it, after which createDatabase copies a fresh
        // one from assets.
        if (newVersion > oldVersion) {
            Log.v(HELPER_TAG, "Database version is higher than old.");
            db_delete();
        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    void createDatabase() throws IOException {
        boolean dbExist = isDatabaseExists();

        if (dbExist) {
            Log.v(HELPER_TAG, "Database exists");
            // Version stored inside the file's App_Information table, not SQLite's own user
            // version; a file older than DATABASE_VERSION gets deleted.
            int oldVersion = getVersionNumber();
            int newVersion = DATABASE_VERSION;

            onUpgrade(myDataBase, oldVersion, newVersion);
        }
        // Checked again because onUpgrade may just have deleted the file.
        if (!isDatabaseExists()) {
            // Opening once creates the databases folder so the copy below has a place to write;
            // closing releases the file before it is overwritten.
            this.getReadableDatabase();
            try {
                close();
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exists to avoid re-copying the file each time you open
     * the application.
     *
     * @return true if it exists, false if it doesn't
     */
    boolean isDatabaseExists() {
        boolean checkDb = false;
        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            File databaseFile = new File(myPath);
            checkDb = databaseFile.exists();
        } catch (SQLiteException e) {
            String errorMessage = Objects.requireNonNull(e.getMessage());
            Log.v(HELPER_TAG, errorMessage);
        }
        return checkDb;
    }

    /**Copies your database from your local assets-folder
     * to the just created empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

        String outFileName = DATABASE_PATH + DATABASE_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Copies in 1 KB chunks; a read of 0 or -1 ends the loop.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private void db_delete() {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        if (file.exists()) {
            if (file.delete())
                Log.v(HELPER_TAG, "Database Deleted");
        }
    }

    /**
     * Opens the database.
     *
     * @throws SQLException the database exception
     */
    private void openDatabase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the database.
     *
     * @throws SQLException the database exception
     */
    private synchronized void closeDataBase() throws SQLException {
        if (myDataBase != null)
            myDataBase.close();
        // Closes the helper's own connection too, such as one left by getReadableDatabase.
        super.close();
    }

    /**
     * Gets the version number of the database contained
     * in table App_Information.
     *
     * @return the version number of the database
     */
    private int getVersionNumber() {
        openDatabase();
        String query = "Select version_number from App_Information";
        Cursor cursor = myDataBase.rawQuery(query, null);
        // Assumes App_Information has at least one row; the first row's value is used.
        cursor.moveToFirst();
        int version_number = cursor.getInt(0);
        cursor.close();
        closeDataBase();

        return version_number;
    }

    /**
     * Gets the data contained in a SQL column.
     * Checks if the database exists first.
     *
     *
     * @param table  the SQL table
     * @param column the SQL column
     * @return ArrayList with data contained in column. Append getString(R.string.base_data)
     * if the database doesn't exist.
     */
    ArrayList<String> getData(String table, String column) {
        ArrayList<String> array_data = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        if (new File(myPath).exists()) {
            openDatabase();
            // Table and column are joined into the SQL text, so callers must pass known names, not
            // user input.
            String query = "Select " + column + " from " + table;
            Cursor cursor = myDataBase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // getColumnIndex is looked up by name, so the column name must match the query
                // result exactly.
                int columnIndex = cursor.getColumnIndex(column);
                String string = cursor.getString(columnIndex);
                array_data.add(string);
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else {
            // Without the database file, callers get a one-element list with a placeholder instead
            // of an empty list.
            String string = myContext.getString(R.string.base_data);
            array_data.add(string);
        }
        return array_data;
    }

    /**
     * Gets the whole data contained in a SQL table.
     * Checks if the database exists first.
     *
     *
     * @param table  the SQL table
     * @param column the SQL column
     * @return ArrayList with data contained in column. Append getString(R.string.base_data)
     * if the database doesn't exist.
     */
    ArrayList<String> getFullData(String table, String column) {
        ArrayList<String> array_data = new ArrayList<>();
        String myPath = DATABASE_PATH + DATABASE_NAME;
        if (new File(myPath).exists()) {
            openDatabase();
            // Selects every column and picks one by name, so column may be any column of the
            // table.
            String query = "Select * from " + table;
            Cursor cursor = myDataBase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex(column);
                String string = cursor.getString(columnIndex);
                array_data.add(string);
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else {
            String string = myContext.getString(R.string.base_data);
            array_data.add(string);
        }
        return array_data;
    }

    /**
     * Gets the data contained in a SQL column given a where condition.
     * Checks if the database exists first.
     *
     * @param table      the SQL table
     * @param column     the SQL column
     * @param conditions the SQL condition
     * @param value      the value to match in the SQL condition
     * @return the data contained in column, or getString(R.string.base_data)
     * if the database doesn't exist.
     */
    String getOne(String table, String column, String conditions, String value) {
        String string;
        String myPath = DATABASE_PATH + DATABASE_NAME;
        if (new File(myPath).exists()) {
            openDatabase();
            // Only value is bound as a parameter; table, column and conditions are placed in the
            // SQL text as given.
            String query = "Select " + column + " from " + table + " where " + conditions + "= ?";
            Cursor cursor = myDataBase.rawQuery(query, new String[]{value});
            // Assumes a matching row exists; the first match is returned.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(column);
            string = cursor.getString(columnIndex);
            cursor.close();
            closeDataBase();
        } else {
            string = myContext.getString(R.string.base_data);
        }
        return string;
    }
}
