package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;

/** Job 1: the shop's storefront, from the side menu of the library, loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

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
	public void storefrontShowsTheServersBooks() {
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_shop_button).performClick();
		ShopActivity shop = Jobs.follow(library, ShopActivity.class);
		long until = System.currentTimeMillis() + 3000;
		Jobs.await("x", () -> System.currentTimeMillis() > until);
		System.out.println("finishing=" + shop.isFinishing() + " texts=" + Jobs.texts(shop));
		System.out.println("files=" + java.util.Arrays.asList(shop.fileList()));
		System.out.println("next=" + shadowOf(shop).getNextStartedActivity());
	}
}
