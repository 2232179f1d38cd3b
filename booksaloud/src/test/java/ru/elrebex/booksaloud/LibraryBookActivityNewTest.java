package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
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

import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class LibraryBookActivityNewTest {

	@Test
	public void contentsListTheUnpackedBooksChapters() throws Exception {
		Book book = new Book(5, "Чехов", "Рассказы", false, "0:10", "Бесплатно", "Audiobook", "", "", "", "", "", "", "", "chekhov", "");
		book = ShopListResponderFragment.insertBook(book, RuntimeEnvironment.getApplication());
		File bundle = new File(book.bundlePath(RuntimeEnvironment.getApplication()));
		bundle.mkdirs();
		FileWriter plist = new FileWriter(new File(bundle, "issue.plist"));
		plist.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Content</key><array><dict>"
				+ "<key>Chapters</key><array>"
				+ "<dict><key>Title</key><string>Тоска</string><key>URL</key><string>1.html</string><key>Track</key><string>1.mp3</string><key>Duration</key><string>00:05</string></dict>"
				+ "<dict><key>Title</key><string>Ванька</string><key>URL</key><string>2.html</string><key>Track</key><string>2.mp3</string><key>Duration</key><string>00:05</string></dict>"
				+ "</array></dict></array></dict></plist>");
		plist.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryBookActivityNew.class).putExtra("book", book);
		LibraryBookActivityNew activity = Robolectric.buildActivity(LibraryBookActivityNew.class, intent).setup().get();
		assertEquals("Рассказы", ((TextView) activity.findViewById(R.id.library_name)).getText().toString());

		Shadows.shadowOf(activity).clickMenuItem(1);
		ShadowLooper.idleMainLooper();
		ListView chapters = (ListView) activity.findViewById(R.id.lv_library);
		assertEquals(2, chapters.getAdapter().getCount());
	}
}
