package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;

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

	@Test
	public void storefrontShowsTheCachedBooksInRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileOutputStream out = context.openFileOutput("shop_json", Context.MODE_PRIVATE);
		out.write(("{\"items\":[" + book(1, "Обломов", "Audiobook") + "," + book(2, "Мцыри", "Book") + "]}").getBytes("UTF-8"));
		out.close();

		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ShopBooksAdapter adapter = activity.getArrayAdapter();
		for (int i = 0; i < 100 && books(adapter) < 2; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, books(adapter));
		assertEquals("Обломов", adapter.getItem(0).get(0).getTitle());
		View view = adapter.getView(0, null, null);
		assertEquals("Обломов", ((TextView) view.findViewById(R.id.title_text_view)).getText().toString());
		assertTrue(!activity.isFinishing());
	}
}
