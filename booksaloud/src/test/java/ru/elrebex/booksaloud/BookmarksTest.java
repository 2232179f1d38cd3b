/*
 * Checks that bookmarks added and removed through BookReadingFragment are read back by
 * BookReadingActivity.getBookMarks. Each bookmark comes back as three strings, and the list is
 * ordered by the first number, then the second.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elrebex.booksaloud.activities.library.BookReadingActivity;
import ru.elrebex.booksaloud.fragment.BookReadingFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	@Test
	public void bookmarksSetWhileReadingAreListedInReadingOrder() {
		Context context = RuntimeEnvironment.getApplication();
		Book book = new Book(3, "Гончаров", "Фрегат", false, "1:00", "Бесплатно", "Book", "", "", "", "", "", "", "", "frigate", "");
		book.setId(9);
		BookReadingFragment.addBookMark(context, book, 10, 2, "Глава десятая");
		BookReadingFragment.addBookMark(context, book, 2, 15, "Параграф №16");
		BookReadingFragment.addBookMark(context, book, 2, 3, "Начало");
		// Removing (2, 3) before adding (2, 4) shows that removal matches both numbers and leaves
		// the other marks alone.
		BookReadingFragment.removeBookMark(context, book, 2, 3);
		BookReadingFragment.addBookMark(context, book, 2, 4, "Дальше");

		List<String[]> marks = BookReadingActivity.getBookMarks(context, book);
		// Four adds minus one removal leave three marks. Their order (2,4), (2,15), (10,2) shows
		// numeric ordering, since as text "15" would sort before "4".
		assertEquals(3, marks.size());
		assertArrayEquals(new String[] { "2", "4", "Дальше" }, marks.get(0));
		assertArrayEquals(new String[] { "2", "15", "Параграф №16" }, marks.get(1));
		assertArrayEquals(new String[] { "10", "2", "Глава десятая" }, marks.get(2));
	}
}
