/*
 * Opens books.db at schema version 3 and hands table creation and upgrades to the books table.
 */
package ru.elrebex.booksaloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SecretDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "books.db";
    /**
     * Raising this makes the framework call onUpgrade with the old and new versions on existing
     * databases.
     */
    private static final int DATABASE_VERSION = 3;

    public SecretDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        BooksTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BooksTable.onUpgrade(db, oldVersion, newVersion);
    }
}
