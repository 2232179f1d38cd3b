package ru.elrebex.booksaloud.activities.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.elrebex.booksaloud.models.Book;

/**
 * Reads the bookmarks BookReadingFragment stores for a book: one prefs file per book id, each
 * entry keyed "<chapter> <paragraph>" with the bookmark's title as its value.
 */
public class BookReadingActivity {

	static final String bookmarksPrefs = "ru.elrebex.booksaloud.activities.library.BookReadingActivity.BOOKS_MARKS";

	/**
	 * @return the book's bookmarks as {chapter, paragraph, title}, in reading order
	 */
	public static List<String[]> getBookMarks(Context context, Book book) {
		SharedPreferences settings = context.getSharedPreferences(bookmarksPrefs + book.getId(), Context.MODE_PRIVATE);
		List<String[]> bookmarks = new ArrayList<String[]>();
		for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
			String[] position = entry.getKey().split(" ");
			if (position.length == 2 && entry.getValue() instanceof String) {
				bookmarks.add(new String[] { position[0], position[1], (String) entry.getValue() });
			}
		}
		Collections.sort(bookmarks, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				int chapter = Integer.valueOf(a[0]).compareTo(Integer.valueOf(b[0]));
				return chapter != 0 ? chapter : Integer.valueOf(a[1]).compareTo(Integer.valueOf(b[1]));
			}
		});
		return bookmarks;
	}
}
