/*
 * Account screen that shows either the registration form or the registered-account view, chosen by
 * whether an app token is stored. activeFragment tracks which one is shown;
 * switchToUnregisteredView and a successful result for request code 2 swap it with replace
 * transactions. Like the About screen, it inflates the shared layout, shows the slide menu only
 * off tablets, and hides filters and search.
 */
package ru.elrebex.booksaloud.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.db.AccountPreferences;
import ru.elrebex.booksaloud.fragment.AccountRegisteredFragment;
import ru.elrebex.booksaloud.fragment.AccountRegistrationFragment;

public class AccountRegistrationActivity extends BaseActivity{

	/**
	 * Set only on first creation or by a swap; after recreation it stays null even though a
	 * restored fragment is on screen.
	 */
	private Fragment activeFragment;

	@Override
	public int menuButtonId() {
		return R.id.side_menu_registration_button;
	}

	@Override
	protected String getSpinnerTitle() {
		return getResources().getString(R.string.account_menu);
	}

	@Override
	protected boolean showFilters() {
		return false;
	}

	@Override
	protected boolean showSearch() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.main_layout);
		} catch (Throwable thr) {
			thr.printStackTrace();
			Runtime.getRuntime().gc();
			setContentView(R.layout.main_layout);
		}
		if (!getResources().getBoolean(R.bool.isTablet)) {
			initSlideMenu();
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.account_menu));

		getSupportActionBar().setLogo(R.drawable.home_ico);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Unlike the About screen, the action bar here uses the shop background and an enabled
		// home button.
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));

		// Check for fragment container
		if (findViewById(R.id.fragment_container_main_layout) != null) {

			if (savedInstanceState != null) {
				return;
			}
			// Pick the fragment by registration state
			AccountPreferences prefs = new AccountPreferences(getApplicationContext());
			// An empty or missing token means no account yet, so the registration form is shown.
			if (TextUtils.isEmpty(prefs.getAppToken())) {
				//Set unregistered view
				activeFragment = new AccountRegistrationFragment();
			} else {
				//Set registered view
				activeFragment = new AccountRegisteredFragment();
			}


			//Add the fragment to the 'fragment_container' FrameLayout
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container_main_layout, activeFragment).commit();
		}
	}


	public void switchToUnregisteredView() {
		// Returns early when the registration form is already tracked; a null activeFragment, as
		// after recreation, still leads to a replace.
		if (activeFragment != null && !(activeFragment instanceof AccountRegisteredFragment)) {
			return;
		}
		//Set unregistered view
		activeFragment = new AccountRegistrationFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_main_layout, activeFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// registration finished
		if (resultCode == RESULT_OK && requestCode == 2) {
			// A new registered view is created only when none is tracked or the form is shown;
			// otherwise the tracked instance is used in the replace.
			if (activeFragment == null || (activeFragment instanceof AccountRegistrationFragment)) {
				activeFragment = new AccountRegisteredFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_main_layout, activeFragment).commit();
		}
	}
}
