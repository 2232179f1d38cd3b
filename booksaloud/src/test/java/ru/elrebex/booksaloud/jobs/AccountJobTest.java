/*
 * Drives the account screens against a BooksaloudServer that is started before each test and
 * stopped after it. account() reaches the account screen through the library's side menu, and
 * loginForm() registers a reader on the server before opening the login form. fill() types into a
 * form and then waits out the pause the form needs before it accepts a press. Jobs.await keeps
 * running started services and the main looper until the server's answer shows up as a stored
 * token, a letter in the server's outbox, a toast or a listener call.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.account.AccountRegistrationActivity;
import ru.elrebex.booksaloud.activities.account.RegistrationFormActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.net.ServerRequestTask;

/** The account screen from the side menu: register (which logs in), log out, reset, a refused login. */
@RunWith(ServerRunner.class)
public class AccountJobTest {

	/**
	 * Kept so the tests can reach the server's store to register a reader and read its outbox.
	 */
	BooksaloudServer server;

	@Before
	public void start() throws Exception {
		server = BooksaloudServer.start();
		// Called after the server starts so that service and activity controllers held in Jobs'
		// static maps from an earlier test are not reused in this test's application.
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	/**
	 * Opens the sliding menu before the click, then follows to the account screen; Jobs.follow
	 * fails unless that screen was the next one started, and it stops the library.
	 */
	static AccountRegistrationActivity account() {
		LibraryActivity library = Jobs.launch(LibraryActivity.class, null);
		library.showSlidingMenu(true);
		library.findViewById(R.id.side_menu_registration_button).performClick();
		return Jobs.follow(library, AccountRegistrationActivity.class);
	}

	/** Types into the form; the form takes a button press only 5 s after the last one. */
	static void fill(Activity form, String email, String password) {
		((EditText) form.findViewById(R.id.registration_login)).setText(email);
		((EditText) form.findViewById(R.id.registration_pswd)).setText(password);
		// Six seconds of main-looper time pass, one more than the form's five, so the next button
		// press is accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** The login form from the account screen, filled for the server's registered reader. */
	RegistrationFormActivity loginForm(AccountRegistrationActivity account, String password) throws Exception {
		// The account exists before the form opens, so a right password can log in and a wrong one
		// is refused by the server.
		server.store.register("reader@example.com", "secret1");
		account.findViewById(R.id.account_autorization_view).performClick();
		RegistrationFormActivity form = Jobs.follow(account, RegistrationFormActivity.class);
		fill(form, "reader@example.com", password);
		return form;
	}

	/**
	 * A missing token counts as the empty string, so callers test isEmpty without a null check.
	 */
	static String token(Activity activity) {
		String token = new AccountPreferences(activity).getAppToken();
		return token == null ? "" : token;
	}

	@Test
	public void registerLogsInAndLogOutForgets() {
		AccountRegistrationActivity account = account();
		account.findViewById(R.id.account_registration_view).performClick();
		RegistrationFormActivity form = Jobs.follow(account, RegistrationFormActivity.class);
		fill(form, "new@example.com", "secret1");
		form.findViewById(R.id.registration_login_button).performClick();
		// Waits for both a stored token and the form finishing itself.
		Jobs.await("the account's token", () -> !token(form).isEmpty() && form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// the token stands for the account: the password is not kept on the device
		assertFalse(form.getSharedPreferences("ACCOUNT_PREFERENCES", Context.MODE_PRIVATE).getAll().containsValue("secret1"));

		Jobs.back(form, account);
		// Jobs drives each activity on its own, so the account screen is handed the OK result for
		// the activity it started for a result.
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The exit view can only be found once the account screen has switched to its logged-in
		// layout.
		Jobs.await("the logged-in view", () -> account.findViewById(R.id.registered_view_exit) != null);
		account.findViewById(R.id.registered_view_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(Jobs.shows(account, "new@example.com"));
		// The positive button confirms the logout; the idle below lets that work run before the
		// token is checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(token(account).isEmpty());
	}

	@Test
	public void resetAndAWrongPasswordAreAnsweredByTheServer() throws Exception {
		// The wrong password is typed first, but the reset link is pressed before the login
		// button.
		RegistrationFormActivity form = loginForm(account(), "wrong12");
		form.findViewById(R.id.registration_forgot_pswd).performClick();
		Jobs.await("the reset letter", () -> !server.store.outbox.isEmpty());
		assertTrue(server.store.outbox.get(0).startsWith("reader@example.com"));

		// The reset press counts as a press, so another six seconds pass before the login button
		// will react.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		form.findViewById(R.id.registration_login_button).performClick();
		Jobs.await("the refusal", () -> "Неверный адрес или пароль".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no token and leaves the form open.
		assertTrue(token(form).isEmpty());
		assertFalse(form.isFinishing());
	}

	/** The form left while its login is on the way: the answer comes to a form that is gone. */
	@Test
	public void loginAnsweredAfterTheFormIsLeft() throws Exception {
		AccountRegistrationActivity account = account();
		RegistrationFormActivity form = loginForm(account, "secret1");
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals but must still record the call.
		boolean[] answered = {false};
		ServerRequestTask.Listener answer = new ServerRequestTask.Listener() {
			@Override
			public void onServerRequestDone(int requestCMD, Object result) {
				answered[0] = true;
			}

			@Override
			public void onServerRequestError(int requestCMD, Object responce) {
				answered[0] = true;
			}
		};
		form.findViewById(R.id.registration_login_button).performClick();
		// Added to the shared ServerRequestTask instance after the press, so it hears the login's
		// success or error even after the form is gone.
		ServerRequestTask.getInstance().addListener(answer);
		Jobs.back(form, account);
		Jobs.await("the login's answer", () -> answered[0]);
		// Removed because the singleton outlives this test.
		ServerRequestTask.getInstance().removeListener(answer);
	}
}
