/*
 * Starts LibraryActivity under Robolectric against the books content provider. With no stored
 * books the empty-library view is visible. A row inserted with state 3 hides that view and appears
 * as the first list item after any headers.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.db.BooksContentProvider;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

	@Test
	public void emptyLibraryOffersTheShop() {
		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// Runs the tasks pending on the main looper, so work posted during setup has finished
		// before the views are read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_lib).getVisibility());
	}

	@Test
	public void libraryListsDownloadedBooks() {
		ContentValues values = new ContentValues();
		values.put("title", "Капитанская дочка");
		values.put("author", "Пушкин");
		values.put("sku", "book.1");
		values.put("book_type", "Audiobook");
		values.put("price", "Бесплатно");
		// State 3 is the value this test gives a book that must appear in the library list.
		values.put("state", 3);
		RuntimeEnvironment.getApplication().getContentResolver().insert(BooksContentProvider.CONTENT_URI, values);

		LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.content_list);
		assertEquals(View.GONE, activity.findViewById(R.id.empty_lib).getVisibility());
		// The position is offset by the header count, so the first book's row is requested rather
		// than a header.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Капитанская дочка", ((TextView) row.findViewById(R.id.title_text_view)).getText().toString());
	}
}
