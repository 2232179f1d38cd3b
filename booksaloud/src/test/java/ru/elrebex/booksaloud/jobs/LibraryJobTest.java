/*
 * Fills the library through the restore menu after RestoreJobTest's helper gives the server an
 * account with purchases. The test waits until two purchased books are unpacked (state 3) and
 * listed with a cover. It then checks that the type filter hides the audiobook and keeps the book,
 * runs a search from an options item and its dialog, and long-presses a title to delete it.
 * Afterwards that book's row is back at state 0, its bundle folder is gone, and the other book
 * keeps state 3.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;

/** The library's type filter, its search, and deleting a book (its files go, it leaves the list). */
@RunWith(ServerRunner.class)
public class LibraryJobTest {

	/**
	 * Kept from start so the test can give it purchases before the library asks for them.
	 */
	BooksaloudServer server;

	@Before
	public void start() throws Exception {
		server = BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	@Test
	public void filterSearchAndDelete() throws Exception {
		// Runs before the library is launched, since restore asks the server for this account's
		// purchases.
		RestoreJobTest.loggedInWithPurchases(server);
		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		Jobs.menu(library, R.id.menu_restore);
		Jobs.await("the library's books", () -> FreeBookJobTest.state("booksaloud.audiobook.2") == 3
				&& FreeBookJobTest.state("booksaloud.book.3") == 3 && Jobs.shows(library, "Капитанская дочка"));
		Jobs.await("a book's cover", () -> Jobs.showsCover(library));
		// no row is the opened or the new one, and the library shows no prices
		assertFalse(Jobs.shows(library, "Открытые") || Jobs.shows(library, "Новые") || Jobs.shows(library, "$0"));

		library.getFilterSpinner().setSelection(1); // books
		// Awaiting the title's absence waits for the list to refresh after the spinner change.
		Jobs.await("the type filter", () -> !Jobs.shows(library, "Капитанская дочка"));
		assertTrue(Jobs.shows(library, "Бедная Лиза"));
		library.getFilterSpinner().setSelection(0);
		Jobs.await("all types", () -> Jobs.shows(library, "Капитанская дочка"));

		shadowOf(library).clickMenuItem(0x5ea);
		AlertDialog search = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(search).getView()).setText("дочка");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.await("the search", () -> !Jobs.shows(library, "Бедная Лиза"));

		Jobs.longTap(library, "Капитанская дочка");
		// Idling lets the confirmation dialog from the long press be created before it is read as
		// the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.await("the deletion", () -> FreeBookJobTest.state("booksaloud.audiobook.2") == 0);
		assertFalse(FreeBookJobTest.bundle("booksaloud.audiobook.2").exists());
		assertFalse(Jobs.shows(library, "Капитанская дочка"));
		// The other book keeping state 3 shows the deletion touched only the chosen row.
		assertEquals(3, FreeBookJobTest.state("booksaloud.book.3"));
	}
}
