/*
 * Shows the About screen. It inflates the shared main layout, adds the slide menu only on
 * non-tablet devices, sets the action bar title and logo, and on first creation places an
 * AboutFragment in the fragment container. The overrides tell BaseActivity which side-menu button
 * belongs to this screen and that filters and search stay hidden.
 */
package ru.elrebex.booksaloud.activities.about;

import android.os.Bundle;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.fragment.AboutFragment;

public class About extends BaseActivity {

	@Override
	public int menuButtonId() {
		return R.id.side_menu_about_button;
	}

	@Override
	protected String getSpinnerTitle() {
		return getResources().getString(R.string.about_menu);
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
		getSupportActionBar().setTitle(getResources().getString(R.string.about_menu));
		getSupportActionBar().setLogo(R.drawable.info_logo);

		// Check for fragment container
		if (findViewById(R.id.fragment_container_main_layout) != null) {

			// On recreation the fragment manager restores the existing fragment, so adding another
			// here would stack a duplicate.
			if (savedInstanceState != null) {
				return;
			}
			// Create AboutFragment
			AboutFragment fragment = new AboutFragment();

			//Add the fragment to the 'fragment_container' FrameLayout
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container_main_layout, fragment).commit();
		}
	}
}
