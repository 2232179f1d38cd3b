/*
 * Clicks the registration view on the account screen and checks that it starts
 * RegistrationFormActivity. It then starts the form with that same intent and checks that the
 * title is the registration one, so the extras the button sets are the ones the form reads.
 */
package ru.elrebex.booksaloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ru.elrebex.booksaloud.activities.account.AccountRegistrationActivity;
import ru.elrebex.booksaloud.activities.account.RegistrationFormActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFormActivityTest {

	@Test
	public void registrationButtonOpensTheFormInRegistrationMode() {
		AccountRegistrationActivity account = Robolectric.buildActivity(AccountRegistrationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		account.findViewById(R.id.account_registration_view).performClick();
		Intent started = Shadows.shadowOf(account).getNextStartedActivity();
		assertEquals(RegistrationFormActivity.class.getName(), started.getComponent().getClassName());

		// Reusing the captured intent keeps whatever extras select the form's mode.
		RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		TextView title = (TextView) form.findViewById(R.id.registration_title);
		assertEquals(form.getString(R.string.registration_title), title.getText().toString());
	}
}
