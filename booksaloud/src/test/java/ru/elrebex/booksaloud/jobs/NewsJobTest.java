/*
 * Opens the news list from the library's side menu, waits for the server's items, taps one title
 * and follows to its text screen. That screen is polled until it shows the title. Then it is
 * checked for a year among its visible texts and for the body phrase in the HTML its web view last
 * loaded with a base URL.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.news.NewsActivity;
import ru.elrebex.booksaloud.activities.news.NewsTextActivity;

/** The news list, opened from the side menu, and one piece of news. */
@RunWith(ServerRunner.class)
public class NewsJobTest {

	@Before
	public void start() throws Exception {
		BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	@Test
	public void newsOpensItsText() {
		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_news_button).performClick();
		NewsActivity news = Jobs.follow(library, NewsActivity.class);
		Jobs.await("the news", () -> Jobs.shows(news, "Открыт магазин аудиокниг"));

		Jobs.tap(news, "Бесплатная сказка");
		NewsTextActivity text = Jobs.follow(news, NewsTextActivity.class);
		Jobs.await("the text", () -> Jobs.shows(text, "Бесплатная сказка"));
		assertTrue(Jobs.shows(text, "2014"));
		WebView body = (WebView) text.findViewById(R.id.text);
		// getLastLoadDataWithBaseURL is null if the body was never loaded that way, so this line
		// would throw rather than fail the assert.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("можно получить бесплатно"));
	}
}
