/*
 * Adds one purchase on the test server, opens the top list from the library's side menu and checks
 * the order of the titles it shows.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.top.TopActivity;

/** The top list, opened from the side menu; the most bought book comes first. */
@RunWith(ServerRunner.class)
public class TopJobTest {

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

	@Test
	public void topListsTheMostBoughtBookFirst() throws Exception {
		server.store.register("reader@example.com", "secret1");
		// The purchase is added on the server alone and no token is saved on the device, so the
		// app can only learn of it through the top list.
		server.store.addPurchases(server.store.login("reader@example.com", "secret1"), Collections.singletonList("booksaloud.audiobook.2"));

		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_top_button).performClick();
		TopActivity top = Jobs.follow(library, TopActivity.class);
		// Waiting for one known title makes sure the list has loaded before its texts are read.
		Jobs.await("the top list", () -> Jobs.shows(top, "Бедная Лиза"));
		// The joined texts also serve as the assertion message, so a failure prints everything on
		// screen; order is judged by positions within this one string.
		String texts = String.join("|", Jobs.texts(top));
		assertTrue(texts, texts.indexOf("Капитанская дочка") < texts.indexOf("Сказка о рыбаке и рыбке"));
		Jobs.await("a book's cover", () -> Jobs.showsCover(top));
	}
}
