/*
 * Builds an unpacked two-chapter book on disk and opens it in LibraryBookActivityNew. The tests
 * check the shown title, the chapter list, the chapter duration read from the plist, and the
 * reading settings' round trip through Settings. unpackedBook stores the book row, writes
 * issue.plist into the book's bundle directory and returns the launching intent. Each test then
 * drives menus by item id and idles the main looper so posted work runs before anything is read.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.library.BookmarksActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.settings.Settings;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.jobs.Jobs;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class LibraryBookActivityNewTest {

	private static Intent unpackedBook() throws Exception {
		Book book = new Book(5, "Чехов", "Рассказы", false, "0:10", "Бесплатно", "Audiobook", "", "", "", "", "", "", "", "chekhov", "");
		// The stored copy is used from here on, so the bundle path and the intent both refer to
		// the inserted book.
		book = ShopListResponderFragment.insertBook(book, RuntimeEnvironment.getApplication());
		File bundle = new File(book.bundlePath(RuntimeEnvironment.getApplication()));
		// Creates the whole bundle path, so the plist can be written on a fresh test filesystem.
		bundle.mkdirs();
		// The plist lists two chapters, each with a title, an html page, an mp3 track and a 00:05
		// duration.
		FileWriter plist = new FileWriter(new File(bundle, "issue.plist"));
		plist.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Content</key><array><dict>"
				+ "<key>Chapters</key><array>"
				+ "<dict><key>Title</key><string>Тоска</string><key>URL</key><string>1.html</string><key>Track</key><string>1.mp3</string><key>Duration</key><string>00:05</string></dict>"
				+ "<dict><key>Title</key><string>Ванька</string><key>URL</key><string>2.html</string><key>Track</key><string>2.mp3</string><key>Duration</key><string>00:05</string></dict>"
				+ "</array></dict></array></dict></plist>");
		plist.close();
		return new Intent(RuntimeEnvironment.getApplication(), LibraryBookActivityNew.class).putExtra("book", book);
	}

	@Test
	public void contentsListTheUnpackedBooksChapters() throws Exception {
		LibraryBookActivityNew activity = Robolectric.buildActivity(LibraryBookActivityNew.class, unpackedBook()).setup().get();
		assertEquals("Рассказы", ((TextView) activity.findViewById(R.id.library_name)).getText().toString());

		// Menu item 1 opens the chapter list, and the two plist entries give two adapter rows.
		Shadows.shadowOf(activity).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		ListView chapters = (ListView) activity.findViewById(R.id.lv_library);
		assertEquals(2, chapters.getAdapter().getCount());
	}

	@Test
	public void chapterDurationComesFromThePlistWithoutTheBooksOwn() throws Exception {
		Book book = (Book) unpackedBook().getParcelableExtra("book");
		// With the book's own duration cleared, the chapter length comes only from the plist:
		// 00:05 is read as five seconds, which gives 5000 ms.
		book.setDuration(null);
		assertEquals(5000, book.getChapterDuration(0, RuntimeEnvironment.getApplication()));
	}

	/** The reading settings show and save the stored ones; the reading menu is back after them and the bookmarks. */
	@Test
	public void readingSettingsShowAndSaveTheStoredOnes() throws Exception {
		// Font step 4 and night mode are stored before launch, so the settings screen has values
		// other than the defaults to show.
		Settings.setFontSize(RuntimeEnvironment.getApplication(), 4);
		Settings.setNightMode(RuntimeEnvironment.getApplication(), true);
		Jobs.reset();
		LibraryBookActivityNew activity = Jobs.launch(LibraryBookActivityNew.class, unpackedBook());
		Jobs.menu(activity, 2); // text
		ShadowLooper.idleMainLooper();
		Jobs.menu(activity, 5); // settings
		ShadowLooper.idleMainLooper();
		SeekBar size = (SeekBar) activity.findViewById(R.id.seekbar_font);
		// The seek bar spans six font steps, so progress times 6 over max recovers the step. For
		// example, with max 60, progress 40 gives 4.
		assertEquals(4, size.getProgress() * 6 / size.getMax());
		CompoundButton night = (CompoundButton) activity.findViewById(R.id.nightmode_switch);
		assertTrue(night.isChecked());
		// Clicking the switch must write through to Settings at once, without any separate save.
		night.performClick();
		assertFalse(Settings.getNightMode(activity));

		// Back leaves the settings screen. The later menu calls then check that items 4 and 5 work
		// again after the settings and bookmarks screens.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		Jobs.menu(activity, 3); // bookmarks
		// follow gives the BookmarksActivity started from here, and back returns to the reading
		// activity.
		Jobs.back(Jobs.follow(activity, BookmarksActivity.class), activity);
		Jobs.menu(activity, 4); // the reading items are there again
		Jobs.menu(activity, 5);
	}
}
