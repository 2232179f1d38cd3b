package ru.elrebex.booksaloud.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The books table of SecretDatabaseHelper as content: CONTENT_URI is the collection and
 * CONTENT_URI/<_id> one row. Changes notify both.
 */
public class BooksContentProvider extends ContentProvider {

	public static final String AUTHORITY = "ru.elrebex.booksaloud.books";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BooksTable.TABLE_BOOKS);

	/**
	 * Every column a Book is read from.
	 */
	public static final String[] FULL_PROJECTION = new String[] {
			BooksTable.ID_COLUMN, BooksTable.PRODUCT_ID_COLUMN, BooksTable.AUTHOR_COLUMN, BooksTable.TITLE_COLUMN,
			BooksTable.DURATION_COLUMN, BooksTable.PRICE_COLUMN, BooksTable.TYPE_COLUMN, BooksTable.IPAD_COVER_COLUMN,
			BooksTable.IPAD_PREVIEW_COLUMN, BooksTable.IPAD_COVER_RETINA_COLUMN, BooksTable.IPHONE_COVER_COLUMN,
			BooksTable.IPHONE_COVER_RETINA_COLUMN, BooksTable.DESCRIPTION_COLUMN, BooksTable.ACTORS_COLUMN,
			BooksTable.SKU_COLUMN, BooksTable.DOWNLOAD_ID, BooksTable.STATE_COLUMN, BooksTable.DATA_QUERY_STATUS_COLUMN,
			BooksTable.BUNDLE_SIZE_COLUMN };

	private static final int BOOKS = 1;
	private static final int BOOK_ID = 2;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, BooksTable.TABLE_BOOKS, BOOKS);
		sUriMatcher.addURI(AUTHORITY, BooksTable.TABLE_BOOKS + "/#", BOOK_ID);
	}

	private SecretDatabaseHelper mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new SecretDatabaseHelper(getContext());
		return true;
	}

	/**
	 * A row uri adds "_id = ?" in front of the given selection, and its id in front of the
	 * arguments (see args).
	 */
	private String selection(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case BOOKS:
			return selection;
		case BOOK_ID:
			String byId = BooksTable.ID_COLUMN + " = ?";
			return TextUtils.isEmpty(selection) ? byId : byId + " and (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	private String[] args(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != BOOK_ID) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(BooksTable.TABLE_BOOKS);
		Cursor cursor = queryBuilder.query(mDatabase.getReadableDatabase(), projection, selection(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return sUriMatcher.match(uri) == BOOK_ID ? "vnd.android.cursor.item/vnd.ru.elrebex.booksaloud.book"
				: "vnd.android.cursor.dir/vnd.ru.elrebex.booksaloud.book";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = mDatabase.getWritableDatabase().insert(BooksTable.TABLE_BOOKS, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		int count = db.update(BooksTable.TABLE_BOOKS, values, selection(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().delete(BooksTable.TABLE_BOOKS, selection(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
