package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import booksaloud.server.BooksaloudServer;
import com.jalbetro.storage.BannerStorage;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;

/** Job 5: the shop's banners come from the server with their images, and a banner leads on. */
@RunWith(ServerRunner.class)
public class BannersJobTest {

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
	public void bannersShowAndLeadToTheirCategory() {
		ShopActivity shop = Jobs.shop();
		ViewPager pager = (ViewPager) shop.findViewById(R.id.viewpager);
		Jobs.await("the banners", () -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
		// both banners and both of their images
		Jobs.await("the banner images", () -> BannerStorage.getAdvertisableList().size() == 2 && BannerStorage.length() == 2);
		pager.getChildAt(0).performClick();
		CategoryActivity category = Jobs.follow(shop, CategoryActivity.class);
		assertEquals("http://www.shop.example/api/android//categories/1.json", category.getIntent().getStringExtra("url"));
	}
}
