/*
 * Drives the shop's banner pager against the test server. It waits until the pager is visible with
 * child views and the banner storage holds both banners and both images, then clicks each banner
 * and checks where it leads. The first banner opens a category screen whose intent carries the
 * category's JSON URL. After going back, the second opens a book card whose description web view
 * gets HTML naming the hero and whose audio link points at the preview file. Each test starts the
 * server and clears the controllers Jobs keeps, and stops the server afterwards.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import com.jalbetro.storage.BannerStorage;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;

/** The shop's banners come from the server with their images, and a banner leads on. */
@RunWith(ServerRunner.class)
public class BannersJobTest {

	@Before
	public void start() throws Exception {
		// The server is started before any screen is launched, since screens request their data as
		// soon as they start.
		BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	@Test
	public void bannersShowAndLeadToTheirCategory() {
		ShopActivity shop = Jobs.shop();
		ViewPager pager = (ViewPager) shop.findViewById(R.id.viewpager);
		Jobs.await("the banners", () -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
		// both banners and both of their images
		Jobs.await("the banner images", () -> BannerStorage.getAdvertisableList().size() == 2 && BannerStorage.length() == 2);
		pager.getChildAt(0).performClick();
		CategoryActivity category = Jobs.follow(shop, CategoryActivity.class);
		assertEquals("http://www.shop.example/api/android//categories/1.json", category.getIntent().getStringExtra("url"));

		// the book banner's card: the book's description, its preview taken out for the player
		Jobs.back(category, shop);
		pager.getChildAt(1).performClick();
		ShopBookActivity card = Jobs.follow(shop, ShopBookActivity.class);
		WebView description = (WebView) card.findViewById(R.id.description_web_view);
		Jobs.await("the description", () -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data, shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Гринёве"));
		assertTrue(card.getBook().getAudioLink(), card.getBook().getAudioLink().endsWith("/preview/2.wav"));
	}
}
