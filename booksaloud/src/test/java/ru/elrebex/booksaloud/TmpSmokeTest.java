package ru.elrebex.booksaloud;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import ru.elrebex.booksaloud.activities.*;
import ru.elrebex.booksaloud.activities.about.About;
import ru.elrebex.booksaloud.activities.library.*;
import ru.elrebex.booksaloud.activities.news.NewsTextActivity;
import ru.elrebex.booksaloud.activities.settings.Settings;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
	Activity start(Class<? extends Activity> c, Intent i) {
		try {
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("SMOKE OK " + c.getSimpleName());
			return a;
		} catch (Throwable t) {
			System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
			t.printStackTrace(System.out);
			return null;
		}
	}
	@Test public void smoke() throws Exception {
		Intent i = new Intent();
		start(About.class, i);
		start(Settings.class, new Intent().putExtra("url", "/nonexistent"));
		start(TestActivitty.class, i);
		start(TabletMainActivity.class, i);
		start(NewsTextActivity.class, new Intent().putExtra("title", "t").putExtra("date", "d").putExtra("text", "x").putExtra("preview", ""));
		Book book = new Book(5, "Чехов", "Рассказы", false, "0:10", "Бесплатно", "Audiobook", "", "", "", "", "", "", "", "chekhov", "");
		book = ShopListResponderFragment.insertBook(book, RuntimeEnvironment.getApplication());
		start(BookmarksActivity.class, new Intent().putExtra("book", book));
		File bundle = new File(book.bundlePath(RuntimeEnvironment.getApplication()));
		new File(bundle, "content").mkdirs();
		FileWriter w = new FileWriter(new File(bundle, "content/1.html")); w.write("<html><body><p data-begin='00:00.000'>Один</p><p data-begin='00:02.000'>Два</p></body></html>"); w.close();
		FileWriter plist = new FileWriter(new File(bundle, "issue.plist"));
		plist.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Content</key><array><dict>"
				+ "<key>Chapters</key><array>"
				+ "<dict><key>Title</key><string>Тоска</string><key>URL</key><string>1.html</string><key>Track</key><string>1.mp3</string><key>Duration</key><string>00:05</string></dict>"
				+ "</array></dict></array></dict></plist>");
		plist.close();
		LibraryBookActivityNew a = (LibraryBookActivityNew) start(LibraryBookActivityNew.class, new Intent().putExtra("book", book).putExtra("bm", true));
		for (int id = 1; id <= 5; id++) {
			try { Shadows.shadowOf(a).clickMenuItem(id); ShadowLooper.idleMainLooper(); System.out.println("SMOKE menu " + id + " ok " + Shadows.shadowOf(a).getNextStartedActivity()); }
			catch (Throwable t) { System.out.println("SMOKE menu FAIL " + id + " " + t); t.printStackTrace(System.out); }
		}
		ru.elrebex.booksaloud.activities.library.LibraryActivity lib = (ru.elrebex.booksaloud.activities.library.LibraryActivity) start(ru.elrebex.booksaloud.activities.library.LibraryActivity.class, i);
		try {
			lib.showSlidingMenu(true);
			lib.findViewById(R.id.side_menu_about_button).performClick();
			System.out.println("SMOKE side menu -> " + Shadows.shadowOf(lib).getNextStartedActivity());
			Shadows.shadowOf(lib).clickMenuItem(android.R.id.home);
			System.out.println("SMOKE home visible " + lib.isSideMenuVisible());
			Shadows.shadowOf(lib).clickMenuItem(0x5ea);
			ShadowLooper.idleMainLooper();
			System.out.println("SMOKE search dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		} catch (Throwable t) { System.out.println("SMOKE lib FAIL " + t); t.printStackTrace(System.out); }
	}
}
