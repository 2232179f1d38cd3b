package ru.elrebex.booksaloud.activities.account;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.fragment.RegistrationFormFragment;

/**
 * Hosts the registration or login form. The caller's "registrationMode" extra (2 registers, 1
 * logs in) becomes the form's argument; the form sets the result and finishes.
 */
public class RegistrationFormActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.home_ico);
		getSupportActionBar().setTitle(getResources().getString(R.string.account_menu));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));

		// After recreation the fragment manager restores the form with its arguments.
		if (savedInstanceState == null) {
			RegistrationFormFragment fragment = new RegistrationFormFragment();
			Bundle args = new Bundle();
			args.putInt("registrationMode", getIntent().getIntExtra("registrationMode", 1));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_main_layout, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
