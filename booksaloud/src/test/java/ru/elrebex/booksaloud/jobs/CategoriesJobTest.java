/*
 * Walks from the side menu to the category list, into one category's books, and back into a
 * category the server has no books for. The shop is reached through Jobs.shop so its storefront is
 * already stored. Each category tap starts a new shop screen limited to that category. For the
 * empty one, the test waits for the responder fragment to stop loading, then checks that the
 * screen does not finish and shows no load-failure toast.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;

/** The categories, opened from the side menu, and the books of one category; an empty one stays open. */
@RunWith(ServerRunner.class)
public class CategoriesJobTest {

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
	public void aCategoryShowsItsBooks() {
		// from the shop, whose storefront is stored: a shop screen without it closes at once
		ShopActivity start = Jobs.shop();
		start.showSlidingMenu(true);
		start.findViewById(R.id.side_menu_categories_button).performClick();
		CategoryActivity categories = Jobs.follow(start, CategoryActivity.class);
		Jobs.await("the categories", () -> Jobs.shows(categories, "Классика"));
		assertTrue(Jobs.shows(categories, "Сказки"));

		Jobs.tap(categories, "Классика");
		ShopActivity shop = Jobs.follow(categories, ShopActivity.class);
		Jobs.await("the category's books", () -> Jobs.shows(shop, "Бедная Лиза"));
		assertTrue(Jobs.shows(shop, "Капитанская дочка"));
		// A book from another category being absent shows the list is filtered, not the whole
		// storefront.
		assertFalse(Jobs.shows(shop, "Сказка о рыбаке и рыбке"));

		Jobs.back(shop, categories);
		Jobs.tap(categories, "Поэзия");
		ShopActivity empty = Jobs.follow(categories, ShopActivity.class);
		// The responder is looked up by this tag; a different tag gives null and the await below
		// throws on it.
		ShopListResponderFragment responder = (ShopListResponderFragment) empty.getSupportFragmentManager().findFragmentByTag("RESTResponder");
		Jobs.await("the empty category's answer", () -> !responder.isLoading());
		assertFalse(empty.isFinishing());
		assertFalse(ShadowToast.showedToast(empty.getString(R.string.failed_to_load_books)));
	}
}
