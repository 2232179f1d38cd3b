package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.audioplayer.service.PlayerService;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;

/**
 * Jobs 11-13: a book from the server's archive opens from the library; its contents list the
 * archive's chapters, the chosen chapter's track goes to the player and its text is shown.
 */
@RunWith(ServerRunner.class)
public class ReadJobTest {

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
	public void contentsAndTextOfTheDownloadedBook() {
		LibraryActivity library = FreeBookJobTest.getFree(Jobs.shop(), "Сказка о рыбаке и рыбке", "booksaloud.audiobook.1");
		Jobs.tap(library, "Сказка о рыбаке и рыбке");
		LibraryBookActivityNew book = Jobs.follow(library, LibraryBookActivityNew.class);

		Jobs.menu(book, 1); // contents
		Jobs.await("the contents", () -> Jobs.shows(book, "Часть вторая"));
		assertTrue(Jobs.shows(book, "Часть первая"));
		Jobs.tap(book, "Часть вторая");
		Jobs.await("the player on chapter 2", () -> Jobs.service(PlayerService.class) != null
				&& String.valueOf(Jobs.service(PlayerService.class).getSourceFilePath()).endsWith("/media/ch2.wav"));

		Jobs.menu(book, 2); // text
		Jobs.await("the chapter's text", () -> {
			WebView page = find(book.getWindow().getDecorView());
			return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/content/ch2.html");
		});
	}

	private static WebView find(android.view.View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
