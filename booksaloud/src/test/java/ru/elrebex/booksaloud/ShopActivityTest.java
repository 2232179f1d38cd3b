/*
 * Tests the shop storefront when only a cached catalogue is present. storeThreeBooks writes a JSON
 * catalogue to the app file shop_json. Each test then opens ShopActivity and waits until its
 * ShopBooksAdapter holds three books, before checking rows, taps, the grid layout, padding rows
 * and recreation. Waiting mixes real sleeps with idling the main looper, since the catalogue may
 * be read on other threads and then posted back to it.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.fragment.BookFilterFragment;
import ru.elrebex.booksaloud.fragment.ShopFragment;
import ru.elrebex.booksaloud.fragment.UndividedListFragment;
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	/**
	 * Builds one catalogue item as JSON: product_id and the sku suffix both come from id, and type
	 * is passed through as given.
	 */
	private static String book(int id, String title, String type) {
		return "{\"product_id\":" + id + ",\"author\":\"Автор\",\"title\":\"" + title + "\",\"new\":false,\"price\":\"Бесплатно\","
				+ "\"type\":\"" + type + "\",\"ipad_cover\":\"\",\"ipad_preview\":\"\",\"ipad_cover2x\":\"\",\"iphone_cover\":\"\","
				+ "\"iphone_cover2x\":\"\",\"sku\":\"sku" + id + "\"}";
	}

	/**
	 * Each adapter item is a row holding a list of books, so the total sums the row sizes.
	 */
	private static int books(ShopBooksAdapter adapter) {
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			count += adapter.getItem(i).size();
		}
		return count;
	}

	/** Waits for the three stored books, then lets every reader of the stored storefront finish. */
	private static void awaitThreeBooks(ShopBooksAdapter adapter) throws InterruptedException {
		// Polls at most 100 times at 20 ms, about two seconds. It does not fail by itself, so the
		// caller's assertions report a timeout.
		for (int i = 0; i < 100 && books(adapter) < 3; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// The extra 200 ms lets any late reader of the cached catalogue finish, so it cannot
		// change the adapter once the checks start.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	private static void storeThreeBooks() throws Exception {
		// Without an append flag the file is replaced, so each test starts from the same three
		// books.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("shop_json", Context.MODE_PRIVATE);
		out.write(("{\"items\":[" + book(1, "Обломов", "Audiobook") + "," + book(2, "Мцыри", "Book") + ","
				+ book(3, "Дубровский", "Audiobook") + "]}").getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void storefrontShowsTheCachedBooksInRows() throws Exception {
		storeThreeBooks();
		String[] titles = { "Обломов", "Мцыри", "Дубровский" };

		// Opened as from the side menu, with no server: only the stored storefront fills the list.
		for (int opening = 0; opening < 8; opening++) {
			ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
			ShopActivity activity = controller.get();
			ShopBooksAdapter adapter = activity.getArrayAdapter();
			awaitThreeBooks(adapter);
			// In list mode each book has its own row, so three books give three rows.
			assertEquals("rows at opening " + opening, 3, adapter.getCount());
			for (int row = 0; row < 3; row++) {
				View view = adapter.getView(row, null, null);
				assertEquals(titles[row], ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
				// Tapping a row's info area must start ShopBookActivity with that row's book as
				// the book extra.
				view.findViewById(R.id.infoWrapper).performClick();
				ShadowLooper.idleMainLooper();
				Intent card = shadowOf(activity).getNextStartedActivity();
				assertEquals(ShopBookActivity.class.getName(), card.getComponent().getClassName());
				assertEquals(titles[row], ((Book) card.getParcelableExtra("book")).getTitle());
			}
			assertTrue(!activity.isFinishing());
			// Each controller is taken through pause, stop and destroy before the next opening.
			controller.pause().stop().destroy();
		}

		// The list/grid toggle puts the three books in one row of the grid.
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// The options item switches to the grid, and the adapter is fetched again after the
		// toggle.
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		ShopBooksAdapter grid = activity.getArrayAdapter();
		awaitThreeBooks(grid);
		// All three books fit one grid row here, so the adapter has one item of size three.
		assertEquals(1, grid.getCount());
		assertEquals(3, grid.getItem(0).size());
	}

	@Test
	public void tappingAPaddingRowOpensNothing() throws Exception {
		storeThreeBooks();
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ShopBooksAdapter adapter = activity.getArrayAdapter();
		awaitThreeBooks(adapter);
		// a list taller than the three rows is padded with empty ones
		adapter.trimEmptyRows(100, 800);
		// Position 3 is the first row past the three real ones, and tapping it must start no
		// activity.
		adapter.getView(3, null, null).findViewById(R.id.infoWrapper).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recreatedStorefrontShowsItsBooksOnce() throws Exception {
		storeThreeBooks();
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
		awaitThreeBooks(controller.get().getArrayAdapter());
		// recreate rebuilds the activity as a configuration change does, and the fragments it
		// restores must not be joined by fresh copies.
		controller.recreate();
		ShopActivity activity = controller.get();
		awaitThreeBooks(activity.getArrayAdapter());
		FragmentManager fm = activity.getSupportFragmentManager();
		int shops = 0, filters = 0;
		// Exactly one shop fragment and one filter fragment show that recreation added no second
		// copy.
		for (Fragment f : fm.getFragments()) {
			shops += f instanceof ShopFragment ? 1 : 0;
			filters += f instanceof BookFilterFragment ? 1 : 0;
		}
		assertEquals(1, shops);
		assertEquals(1, filters);
		// The shown list must use the activity's current adapter. A HeaderViewListAdapter, added
		// when the list has headers, is unwrapped first.
		ListAdapter shown = ((ListView) ((UndividedListFragment) fm.findFragmentById(R.id.fragment_content)).getListView()).getAdapter();
		if (shown instanceof HeaderViewListAdapter) {
			shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
		}
		assertSame(activity.getArrayAdapter(), shown);
		// Three books, not six, shows that the cached catalogue was not loaded into the adapter
		// twice.
		assertEquals(3, books(activity.getArrayAdapter()));
	}
}
