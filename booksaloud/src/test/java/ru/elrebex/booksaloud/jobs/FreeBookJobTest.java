/*
 * Follows a book card's buy button through to files on disk. A paid book only gets a billing
 * answer naming its SKU and keeps state 0. A free one opens the library and is downloaded and
 * unpacked until its content-provider row reaches state 3. state reads that row, bundle names the
 * folder the book.bundle lands in, and getFree chains tap, follow and await so other tests can
 * reuse it. A second test runs Decompress directly on a zip holding only a file entry.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import androidx.test.core.app.ApplicationProvider;
import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.Decompress;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.db.BooksContentProvider;

/**
 * A free book is granted, downloaded and unpacked into the library; a paid one stays
 * locked (billing answers unpaid).
 */
@RunWith(ServerRunner.class)
public class FreeBookJobTest {

	@Before
	public void start() throws Exception {
		BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	/** The state the library keeps for a SKU (0 unknown or not bought, 3 unpacked), -1 without a row. */
	static int state(String sku) {
		Context context = ApplicationProvider.getApplicationContext();
		try (Cursor c = context.getContentResolver().query(BooksContentProvider.CONTENT_URI, BooksContentProvider.FULL_PROJECTION,
				"sku = ?", new String[] {sku}, null)) {
			// moveToFirst is false when no row matches, giving -1 so callers can tell a missing
			// row from state 0; try-with-resources closes the cursor on both paths.
			return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("state")) : -1;
		}
	}

	static File bundle(String sku) {
		Context context = ApplicationProvider.getApplicationContext();
		// For sku "flat" this is booksaloud/flat/book.bundle under the external files folder,
		// which the archive test uses as its target.
		return new File(context.getExternalFilesDir(""), "booksaloud/" + sku + "/book.bundle");
	}

	/** Gets a free book from its card in the shop; it is downloaded and unpacked while the library shows. */
	static LibraryActivity getFree(ShopActivity shop, String title, String sku) {
		Jobs.tap(shop, title);
		ShopBookActivity card = Jobs.follow(shop, ShopBookActivity.class);
		Jobs.tap(card, "КУПИТЬ");
		LibraryActivity library = Jobs.follow(card, LibraryActivity.class);
		// Waiting on state 3 rather than on the library screen means download and unpack have both
		// finished before the caller checks files.
		Jobs.await("the book to be unpacked", () -> state(sku) == 3);
		return library;
	}

	@Test
	public void freeBookIsDownloadedAndUnpackedWhileAPaidOneStaysLocked() {
		ShopActivity shop = Jobs.shop();
		Jobs.tap(shop, "Капитанская дочка");
		ShopBookActivity paid = Jobs.follow(shop, ShopBookActivity.class);
		Jobs.tap(paid, "КУПИТЬ");
		// String.valueOf turns a null latest-toast text into "null", which never matches, so
		// polling works before any toast.
		Jobs.await("billing to answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("booksaloud.audiobook.2"));
		assertFalse(paid.isFinishing());
		assertEquals(0, state("booksaloud.audiobook.2"));
		Jobs.back(paid, shop);

		LibraryActivity library = getFree(shop, "Сказка о рыбаке и рыбке", "booksaloud.audiobook.1");
		assertTrue(new File(bundle("booksaloud.audiobook.1"), "issue.plist").isFile());
		assertTrue(new File(bundle("booksaloud.audiobook.1"), "media/ch2.wav").isFile());
		assertFalse(bundle("booksaloud.audiobook.2").exists());
		Jobs.await("the library to list it", () -> Jobs.shows(library, "Сказка о рыбаке и рыбке"));
		assertFalse(Jobs.shows(library, "Капитанская дочка"));

		// a second free book right after, from its category: unpacked once, it keeps its files
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_categories_button).performClick();
		CategoryActivity categories = Jobs.follow(library, CategoryActivity.class);
		Jobs.tap(categories, "Классика");
		getFree(Jobs.follow(categories, ShopActivity.class), "Бедная Лиза", "booksaloud.book.3");
		// A fixed three-second window lets the services started by the two downloads run on, so a
		// late re-unpack or failure toast would appear before the checks below.
		long settled = System.currentTimeMillis() + 3000;
		Jobs.await("the services to settle", () -> System.currentTimeMillis() > settled);
		assertEquals(3, state("booksaloud.book.3"));
		assertTrue(new File(bundle("booksaloud.book.3"), "content/ch1.html").isFile());
		assertFalse(ShadowToast.showedToast("Не удалось извлечь книгу, возможно на вашей SD-карте недостаточно места."));
	}

	/** An archive without folder entries unpacks too: the folders come from the file names. */
	@Test
	public void archiveWithoutFolderEntriesIsUnpacked() throws Exception {
		File zip = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "flat.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("book.bundle/issue.plist"));
			out.write("<plist/>".getBytes());
		}
		// The target is the booksaloud/ folder with a trailing slash, and the zip has no entry for
		// book.bundle/, so unzip must create that folder from the file's path.
		assertTrue(new Decompress(zip.getPath(), bundle("flat").getParent() + "/").unzip());
		assertTrue(new File(bundle("flat"), "issue.plist").isFile());
	}
}
