/*
 * Opens ShopBookActivity for a stored paid book and calls buyBook. It checks that the book's state
 * column stays 0 and that the latest toast reports the purchase as unpaid, naming the book's sku.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class ShopBookActivityTest {

	@Test
	public void paidBookStaysLockedWhenTheStoreAnswersUnpaid() {
		Book book = new Book(11, "Толстой", "Война и мир", false, "40:00:00", "149 руб.", "Audiobook", "", "", "", "", "", "", "", "war.peace", "");
		// insertBook gives the book its row, so book.uri() can be queried afterwards.
		book = ShopListResponderFragment.insertBook(book, RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopBookActivity.class).putExtra("book", book);
		ShopBookActivity activity = Robolectric.buildActivity(ShopBookActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();

		activity.buyBook();
		// Runs the work posted by buyBook before the row and the toast are checked.
		ShadowLooper.idleMainLooper();

		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(book.uri(), new String[] { "state" }, null, null, null);
		c.moveToFirst();
		// State 0 is the locked state the test expects the paid book to keep.
		assertEquals(0, c.getInt(0));
		c.close();
		assertEquals("Покупка не оплачена: war.peace", ShadowToast.getTextOfLatestToast());
	}
}
