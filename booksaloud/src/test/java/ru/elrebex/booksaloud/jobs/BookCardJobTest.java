/*
 * Opens a free book's card from the storefront list and checks what the card builds from the
 * server's book details. The description web view must get HTML mentioning the tale with no audio
 * tag left in it, and the card must show a duration text.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;

/** A book's card from the shop, with the details and the preview the server gives. */
@RunWith(ServerRunner.class)
public class BookCardJobTest {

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
	public void cardShowsTheServersDescription() {
		ShopActivity shop = Jobs.shop();
		Jobs.tap(shop, "Сказка о рыбаке и рыбке");
		ShopBookActivity card = Jobs.follow(shop, ShopBookActivity.class);
		WebView description = (WebView) card.findViewById(R.id.description_web_view);
		// The poll requires both a loaded document and the expected phrase, so a load with other
		// content does not pass.
		Jobs.await("the description", () -> shadowOf(description).getLastLoadDataWithBaseURL() != null
				&& shadowOf(description).getLastLoadDataWithBaseURL().data.contains("золотой рыбке"));
		// the preview's audio tag is taken out of the description for the player
		assertFalse(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<audio"));
		// Jobs.shows searches every visible text view, so this passes wherever on the card the
		// time appears.
		assertTrue(Jobs.shows(card, "00:04"));
	}
}
