package ru.elrebex.booksaloud.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import androidx.test.core.app.ApplicationProvider;
import booksaloud.server.BooksaloudServer;
import ru.elrebex.audioplayer.service.PlayerService;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.BookReadingActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;

/**
 * A book from the server's archive opens from the library; its contents list the
 * archive's chapters, the chosen chapter's track goes to the player and its text is shown; the
 * text follows the audio by the page's times; a chapter picked while reading is the text's, the
 * audio's and its bookmarks'.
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

	private static LibraryBookActivityNew openBook() {
		LibraryActivity library = FreeBookJobTest.getFree(Jobs.shop(), "Сказка о рыбаке и рыбке", "booksaloud.audiobook.1");
		Jobs.tap(library, "Сказка о рыбаке и рыбке");
		return Jobs.follow(library, LibraryBookActivityNew.class);
	}

	@Test
	public void contentsAndTextOfTheDownloadedBook() {
		LibraryBookActivityNew book = openBook();

		Jobs.menu(book, 1); // contents
		Jobs.await("the contents", () -> Jobs.shows(book, "Часть вторая"));
		assertTrue(Jobs.shows(book, "Часть первая"));
		Jobs.tap(book, "Часть вторая");
		Jobs.await("the player on chapter 2", () -> player().endsWith("/media/ch2.wav"));

		Jobs.menu(book, 2); // text
		page(book, "/content/ch2.html");
	}

	@Test
	public void textOpenedAtABookmarkFollowsTheAudio() throws Exception {
		LibraryBookActivityNew book = openBook();
		book.onBookMark("0", "0"); // as the bookmarks list does for one at chapter 1's first paragraph
		WebView page = page(book, "/content/ch1.html");
		WebViewClient client = shadowOf(page).getWebViewClient();
		// once its additions are in, the page is asked for its paragraphs' times and answers
		client.shouldOverrideUrlLoading(page, "x-ripol-audiobook://trojan");
		client.shouldOverrideUrlLoading(page, run(shadowOf(page).getLastLoadedUrl()));
		Jobs.await("the page sent to the bookmark", () -> shadowOf(page).getLastLoadedUrl().endsWith("loadBookmark(0);"));
		client.shouldOverrideUrlLoading(page, run(shadowOf(page).getLastLoadedUrl()));
		Jobs.await("the page told to go on to paragraph 2", () -> shadowOf(page).getLastLoadedUrl().endsWith("continuePlayback(1);"));
		client.shouldOverrideUrlLoading(page, run(shadowOf(page).getLastLoadedUrl()));
		Jobs.await("the page told to go on to paragraph 3", () -> shadowOf(page).getLastLoadedUrl().endsWith("continuePlayback(2);"));
	}

	/** From a bookmark's page on to the next chapter, then the screen turned: the chapter opens without the bookmark's paragraph. */
	@Test
	public void nextChapterTurnedOpensWithoutTheBookmark() throws Exception {
		LibraryBookActivityNew book = openBook();
		book.onBookMark("0", "0");
		WebView page = page(book, "/content/ch1.html");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-ripol-audiobook://nextChapter");
		page(book, "/content/ch2.html");
		WebView turned = page(Jobs.recreate(book), "/content/ch2.html");
		WebViewClient client = shadowOf(turned).getWebViewClient();
		client.shouldOverrideUrlLoading(turned, "x-ripol-audiobook://trojan");
		client.shouldOverrideUrlLoading(turned, run(shadowOf(turned).getLastLoadedUrl()));
		Jobs.await("the last chapter's links, and no seek", () -> shadowOf(turned).getLastLoadedUrl().endsWith("addNavigation(1);"));
	}

	@Test
	public void chapterPickedInTheContentsWhileReadingIsTheTextsAndTheAudios() {
		LibraryBookActivityNew book = openBook();
		Jobs.await("the player on chapter 1", () -> player().endsWith("/media/ch1.wav"));
		Jobs.menu(book, 2); // text
		page(book, "/content/ch1.html");
		Jobs.menu(book, 1); // contents
		Jobs.tap(book, "Часть вторая");
		WebView page = page(book, "/content/ch2.html");
		Jobs.await("the player on chapter 2", () -> player().endsWith("/media/ch2.wav"));

		Jobs.menu(book, 4); // add a bookmark: the page answers with the paragraph in view
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-ripol-audiobook://addBookmark?paragraph=0");
		assertEquals("1", BookReadingActivity.getBookMarks(book, book.getIntent().getParcelableExtra("book")).get(0)[0]);
	}

	private static String player() {
		return String.valueOf(Jobs.service(PlayerService.class) == null ? null : Jobs.service(PlayerService.class).getSourceFilePath());
	}

	/** The text's page once it has loaded the file. */
	private static WebView page(LibraryBookActivityNew book, String file) {
		Jobs.await("the text of " + file, () -> find(book.getWindow().getDecorView()) != null
				&& String.valueOf(shadowOf(find(book.getWindow().getDecorView())).getLastLoadedUrl()).endsWith(file));
		return find(book.getWindow().getDecorView());
	}

	/**
	 * Where the page sends the program when it runs a javascript: URL: js_additions.js run by node
	 * on a page of three paragraphs that begin at 0, 0.5 and 1 s.
	 */
	private static String run(String url) throws Exception {
		String js;
		try (InputStream in = ApplicationProvider.getApplicationContext().getResources().openRawResource(R.raw.js_additions)) {
			js = new String(in.readAllBytes(), UTF_8);
		}
		String page = "var sent, p = ['00:00.000', '00:00.500', '00:01.000'].map(function (t) { return {getAttribute: function () { return t; }, style: {},"
				+ " scrollIntoView: function () {}}; }); var document = {getElementsByTagName: function () { return p; }, set location(u) { sent = u; }};";
		Process node = new ProcessBuilder("node", "-e", page + js + url.substring("javascript:".length()) + "; process.stdout.write(sent);")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String sent = new String(node.getInputStream().readAllBytes(), UTF_8);
		assertEquals(0, node.waitFor());
		return sent;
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
