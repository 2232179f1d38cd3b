/*
 * Starts a fresh test server per test and opens the shop. It waits for two known titles and a
 * cover, then types a query into the dialog that a menu item opens and checks that the list
 * narrows to the matching book.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;

/** The shop's storefront and its search, opened from the library's side menu. */
@RunWith(ServerRunner.class)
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
	public void storefrontAndSearchShowTheServersBooks() {
		ShopActivity shop = Jobs.shop();
		Jobs.await("the storefront", () -> Jobs.shows(shop, "Бедная Лиза") && Jobs.shows(shop, "Сказка о рыбаке и рыбке"));
		assertFalse(shop.isFinishing());
		Jobs.await("a book's cover", () -> Jobs.showsCover(shop));

		shadowOf(shop).clickMenuItem(0x5ea);
		// Robolectric keeps the most recent dialog, so this is the one the click above opened; its
		// custom view is cast straight to EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("лиза");
		// The query is lower-case while the title is capitalised, and the final assert expects the
		// match all the same.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait is on the other title disappearing, because Бедная Лиза is on screen before and
		// after the search and could not show that the result has arrived.
		Jobs.await("the search result", () -> !Jobs.shows(shop, "Сказка о рыбаке и рыбке"));
		assertTrue(Jobs.shows(shop, "Бедная Лиза"));
	}
}
