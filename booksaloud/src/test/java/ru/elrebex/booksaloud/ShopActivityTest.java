package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import ru.elrebex.booksaloud.models.Book;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private static String book(int id, String title, String type) {
		return "{\"product_id\":" + id + ",\"author\":\"Автор\",\"title\":\"" + title + "\",\"new\":false,\"price\":\"Бесплатно\","
				+ "\"type\":\"" + type + "\",\"ipad_cover\":\"\",\"ipad_preview\":\"\",\"ipad_cover2x\":\"\",\"iphone_cover\":\"\","
				+ "\"iphone_cover2x\":\"\",\"sku\":\"sku" + id + "\"}";
	}

	private static int books(ShopBooksAdapter adapter) {
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			count += adapter.getItem(i).size();
		}
		return count;
	}

	/** Waits for the three stored books, then lets every reader of the stored storefront finish. */
	private static void awaitThreeBooks(ShopBooksAdapter adapter) throws InterruptedException {
		for (int i = 0; i < 100 && books(adapter) < 3; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void storefrontShowsTheCachedBooksInRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileOutputStream out = context.openFileOutput("shop_json", Context.MODE_PRIVATE);
		out.write(("{\"items\":[" + book(1, "Обломов", "Audiobook") + "," + book(2, "Мцыри", "Book") + ","
				+ book(3, "Дубровский", "Audiobook") + "]}").getBytes("UTF-8"));
		out.close();
		String[] titles = { "Обломов", "Мцыри", "Дубровский" };

		// Opened as from the side menu, with no server: only the stored storefront fills the list.
		for (int opening = 0; opening < 8; opening++) {
			ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
			ShopActivity activity = controller.get();
			ShopBooksAdapter adapter = activity.getArrayAdapter();
			awaitThreeBooks(adapter);
			assertEquals("rows at opening " + opening, 3, adapter.getCount());
			for (int row = 0; row < 3; row++) {
				View view = adapter.getView(row, null, null);
				assertEquals(titles[row], ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
				view.findViewById(R.id.infoWrapper).performClick();
				ShadowLooper.idleMainLooper();
				Intent card = shadowOf(activity).getNextStartedActivity();
				assertEquals(ShopBookActivity.class.getName(), card.getComponent().getClassName());
				assertEquals(titles[row], ((Book) card.getParcelableExtra("book")).getTitle());
			}
			assertTrue(!activity.isFinishing());
			controller.pause().stop().destroy();
		}

		// The list/grid toggle puts the three books in one row of the grid.
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		ShopBooksAdapter grid = activity.getArrayAdapter();
		awaitThreeBooks(grid);
		assertEquals(1, grid.getCount());
		assertEquals(3, grid.getItem(0).size());
	}
}
