/*
 * Checks the library's restore action end to end. Each test starts a fresh test server, resets
 * Jobs and stops the server afterwards. The account and its purchases are seeded on the server,
 * and its token is stored on the device before the library opens. The test then drives the restore
 * menu item and waits first on the product states, then on the listed titles.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import androidx.test.core.app.ApplicationProvider;
import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.db.AccountPreferences;

/** The library's "restore purchases" brings back the books the account bought. */
@RunWith(ServerRunner.class)
public class RestoreJobTest {

	BooksaloudServer server;

	@Before
	public void start() throws Exception {
		server = BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	/** An account that bought two books on another device; this device is logged in to it. */
	static void loggedInWithPurchases(BooksaloudServer server) throws Exception {
		server.store.register("reader@example.com", "secret1");
		// The token from login ties the server account to the device: it is passed both to
		// addPurchases and to AccountPreferences.
		String token = server.store.login("reader@example.com", "secret1");
		server.store.addPurchases(token, Arrays.asList("booksaloud.audiobook.2", "booksaloud.book.3"));
		new AccountPreferences(ApplicationProvider.getApplicationContext()).saveAPP_Token(token);
	}

	@Test
	public void restoreBringsBackTheAccountsBooks() throws Exception {
		loggedInWithPurchases(server);
		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		// The library must show its empty text first, so the titles awaited below can only have
		// arrived through the restore.
		assertTrue(Jobs.shows(library, "В библиотеке пока нет книг"));

		Jobs.menu(library, R.id.menu_restore);
		// Both states are polled in one condition, so the wait ends only when each bought product
		// reports 3.
		Jobs.await("the purchases to be unpacked", () -> FreeBookJobTest.state("booksaloud.audiobook.2") == 3
				&& FreeBookJobTest.state("booksaloud.book.3") == 3);
		Jobs.await("the library to list them", () -> Jobs.shows(library, "Капитанская дочка") && Jobs.shows(library, "Бедная Лиза"));
		// A product the account never bought must still report -1, so restore fetched the
		// account's purchases and nothing else.
		assertEquals(-1, FreeBookJobTest.state("booksaloud.audiobook.1"));
	}
}
