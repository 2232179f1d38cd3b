/*
 * Launches the top, categories and news screens and checks the first RESTService intent each one
 * starts. That intent must carry both a result receiver and a parameters extra under the keys
 * RESTService defines.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.news.NewsActivity;
import ru.elrebex.booksaloud.activities.top.TopActivity;
import ru.elrebex.booksaloud.service.RESTService;

/**
 * Top, categories and news hand RESTService its receiver and parameters under the names it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class RESTServiceExtrasTest {

	private void assertRequestReadable(Class<? extends Activity> screen) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ShadowLooper.idleMainLooper();
		Intent request;
		// Started services are drained in order. Intents for other services are skipped, and the
		// first RESTService one is checked and ends the search.
		while ((request = Shadows.shadowOf(activity).getNextStartedService()) != null) {
			if (RESTService.class.getName().equals(request.getComponent().getClassName())) {
				// The screen's simple name is the assertion message, so a failure names the
				// screen.
				assertNotNull(screen.getSimpleName(), request.getParcelableExtra(RESTService.EXTRA_RESULT_RECEIVER));
				assertNotNull(screen.getSimpleName(), request.getParcelableExtra(RESTService.EXTRA_PARAMS));
				return;
			}
		}
		// Reached only when the queue runs out without any RESTService request.
		throw new AssertionError(screen.getSimpleName() + " started no RESTService request");
	}

	@Test
	public void topCategoriesAndNewsRequestsCarryTheirReceiver() {
		assertRequestReadable(TopActivity.class);
		assertRequestReadable(CategoryActivity.class);
		assertRequestReadable(NewsActivity.class);
	}
}
