/*
 * Exercises the books content provider through ShopListResponderFragment.insertBook and the
 * ContentResolver. It checks three things: storing a book twice under the same sku and type reuses
 * its row, an update on a row URI still honours an extra selection, and a query by state rebuilds
 * a Book whose uri points at that same row.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class BooksContentProviderTest {

	/**
	 * Books made here differ only in sku and title, so the row reuse check turns on the sku.
	 */
	private Book book(String sku) {
		return new Book(7, "Гоголь", "Шинель " + sku, false, "1:00", "Бесплатно", "Audiobook", "", "", "", "", "", "", "", sku, "");
	}

	@Test
	public void storedBooksAreUpdatedByRowAndFoundByState() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Book first = ShopListResponderFragment.insertBook(book("a"), RuntimeEnvironment.getApplication());
		Book second = ShopListResponderFragment.insertBook(book("b"), RuntimeEnvironment.getApplication());
		// stored again under the same sku and type: the same row
		assertEquals(first.getId(), ShopListResponderFragment.insertBook(book("a"), RuntimeEnvironment.getApplication()).getId());

		ContentValues values = new ContentValues();
		values.put("state", 3);
		// The fresh row's state is not above 0, so this selection matches nothing and no row
		// changes.
		assertEquals(0, resolver.update(second.uri(), values, "state > ?", new String[] { "0" }));
		// Without a selection, the row URI alone picks exactly the second book.
		assertEquals(1, resolver.update(second.uri(), values, null, null));

		// Only the second book now has a state above 0, so exactly one row comes back.
		Cursor c = resolver.query(BooksContentProvider.CONTENT_URI, BooksContentProvider.FULL_PROJECTION, "state > ?", new String[] { "0" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Book stored = new Book(c);
		c.close();
		assertEquals("b", stored.getSku());
		assertEquals(3, stored.getState());
		assertEquals(Uri.parse(BooksContentProvider.CONTENT_URI + "/" + second.getId()), stored.uri());
	}
}
