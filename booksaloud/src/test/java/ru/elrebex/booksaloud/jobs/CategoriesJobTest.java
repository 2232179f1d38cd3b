package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;

/** Job 3: the categories, opened from the side menu, and the books of one category. */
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
		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_categories_button).performClick();
		CategoryActivity categories = Jobs.follow(library, CategoryActivity.class);
		Jobs.await("the categories", () -> Jobs.shows(categories, "Классика"));
		assertTrue(Jobs.shows(categories, "Сказки"));

		Jobs.tap(categories, "Классика");
		ShopActivity shop = Jobs.follow(categories, ShopActivity.class);
		Jobs.await("the category's books", () -> Jobs.shows(shop, "Бедная Лиза"));
		assertTrue(Jobs.shows(shop, "Капитанская дочка"));
		assertFalse(Jobs.shows(shop, "Сказка о рыбаке и рыбке"));
	}
}
