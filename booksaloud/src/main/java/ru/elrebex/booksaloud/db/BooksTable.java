package ru.elrebex.booksaloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BooksTable {

    // Database table
    public static final String TABLE_BOOKS = "books";
    /**
     * The key is named _id, the name Android cursor adapters expect for row ids.
     */
    public static final String ID_COLUMN = "_id";
    public static final String PRODUCT_ID_COLUMN = "product_id";
    /**
     * Declared not null in the create statement, so every insert must set a state.
     */
    public static final String STATE_COLUMN = "state";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String SKU_COLUMN = "sku";
    public static final String TITLE_COLUMN = "title";
    public static final String AUTHOR_COLUMN = "author";
    public static final String DESCRIPTION_COLUMN = "description";
    public static final String PRICE_COLUMN = "price";
    public static final String IPAD_COVER_COLUMN = "ipad_cover";
    public static final String IPHONE_COVER_COLUMN = "iphone_cover";
    public static final String IPAD_PREVIEW_COLUMN = "ipad_preview";
    public static final String ACTORS_COLUMN = "actors";
    public static final String DURATION_COLUMN = "duration";
    public static final String TYPE_COLUMN = "book_type";
    public static final String DATA_QUERY_STATUS_COLUMN = "data_query_status";
    public static final String IPAD_COVER_RETINA_COLUMN = "ipad_cover2x";
    public static final String IPHONE_COVER_RETINA_COLUMN = "iphone_cover2x";
    public static final String BUNDLE_SIZE_COLUMN = "bundle_size";
    public static final String IS_NEW_COLUMN = "is_new";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_BOOKS
            + "("
            + ID_COLUMN + " integer primary key autoincrement, "
            + PRODUCT_ID_COLUMN + " integer, "
            + STATE_COLUMN +" integer not null, "
            + DOWNLOAD_ID + " integer,  "
            + DATA_QUERY_STATUS_COLUMN + " integer, "
            + SKU_COLUMN + " varchar(256), "
            + TITLE_COLUMN + " varchar(256), "
            + AUTHOR_COLUMN + " varchar(256), "
            + DESCRIPTION_COLUMN + " text, "
            + ACTORS_COLUMN + " text, "
            + PRICE_COLUMN + " varchar(20), "
            + DURATION_COLUMN + " varchar(50), "
            + TYPE_COLUMN + " varchar(20), "
            + IS_NEW_COLUMN + " integer, "
            + IPAD_COVER_COLUMN + " varchar(512), "
            + IPAD_PREVIEW_COLUMN + " varchar(512), "
            + IPAD_COVER_RETINA_COLUMN + " varchar(512), "
            + IPHONE_COVER_COLUMN + " varchar(512), "
            + BUNDLE_SIZE_COLUMN + " varchar(512), "
            + IPHONE_COVER_RETINA_COLUMN + " varchar(512) "
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.d(BooksTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion);

        // Each row of this result describes one column of books, with that column's name in the
        // "name" field; the same cursor is rewound and scanned again by each step.
        Cursor c = database.rawQuery("PRAGMA table_info(books)", null);
        boolean isIpad_cover_retina_columnExists = false;
        boolean isBundle_size_column_Exists = false;

        // Each step also runs when several versions are skipped at once
        if(oldVersion<2 && newVersion>=2){

            if(c.moveToFirst()){

                int nameColPosition;

                while(c.moveToNext()) {

                    if(isIpad_cover_retina_columnExists) break;

                    nameColPosition = c.getColumnIndex("name");


                    if(c.getString(nameColPosition).equals("ipad_cover2x")) isIpad_cover_retina_columnExists=true;

                }


                if(!isIpad_cover_retina_columnExists) database.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + IPAD_COVER_RETINA_COLUMN + " varchar(512)");
            }
        }


        if(oldVersion<3 && newVersion>=3) {

            if (c.moveToFirst()) {


                int nameColPosition;

                while (c.moveToNext()) {

                    if (isBundle_size_column_Exists) break;

                    nameColPosition = c.getColumnIndex("name");


                    if (c.getString(nameColPosition).equals("bundle_size"))
                        isBundle_size_column_Exists = true;

                }


                if (!isBundle_size_column_Exists)
                    database.execSQL("ALTER TABLE " + TABLE_BOOKS + " ADD COLUMN " + BUNDLE_SIZE_COLUMN + " varchar(512)");

            }
        }
    }

}
