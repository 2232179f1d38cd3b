package ru.elrebex.booksaloud.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.adapters.FilterMenuAdapter;
import ru.elrebex.booksaloud.fragment.MenuFragment;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.DownloadBookService;

/**
 * Base of the app's screens: the side menu (MenuFragment, opened by the home button), the type
 * filter spinner and the search item in the action bar, and the ad view. A screen tells through
 * the hooks below which of them it shows; a search or a new filter sets searchText and
 * typeFilter and calls doSearch().
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	static final int MENU_SEARCH_ID = 0x5ea;

	protected String searchText;
	protected String typeFilter;

	private FrameLayout mSideMenu;
	private Spinner mFilterSpinner;
	private FilterMenuAdapter mSpinnerAdapter;

	/**
	 * @return the id of this screen's button in the side menu
	 */
	public int menuButtonId() {
		return 0;
	}

	/**
	 * @return the title the filter spinner shows over its choice
	 */
	protected String getSpinnerTitle() {
		return getTitle().toString();
	}

	protected boolean showFilters() {
		return false;
	}

	protected boolean showSearch() {
		return false;
	}

	/**
	 * @return this screen's options menu resource, 0 for none
	 */
	protected int getMenuId() {
		return 0;
	}

	/**
	 * Screens pass searchText and typeFilter on to their lists first; then the side menu closes
	 * so the result shows.
	 */
	protected void doSearch() {
		showSlidingMenu(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Books left waiting for download (state 1) are fetched by this service.
		startService(new Intent(this, DownloadBookService.class));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (showFilters()) {
			mFilterSpinner = new Spinner(this);
			mFilterSpinner.setAdapter(getSpinnerAdapter());
			mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is every type; the others follow Book.BookTypes.
					String type = position == 0 ? null : Book.BookTypes[position - 1];
					if (type == null ? typeFilter != null : !type.equals(typeFilter)) {
						typeFilter = type;
						doSearch();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			getSupportActionBar().setCustomView(mFilterSpinner);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
	}

	public FilterMenuAdapter getSpinnerAdapter() {
		if (mSpinnerAdapter == null) {
			String[] types = new String[] { getString(R.string.all_types), "Книги", "Аудиокниги", "Сборники" };
			mSpinnerAdapter = new FilterMenuAdapter(this, R.layout.filter_spinner_item_layout, types, getSpinnerTitle(), new int[types.length]);
		}
		return mSpinnerAdapter;
	}

	public Spinner getFilterSpinner() {
		return mFilterSpinner;
	}

	/**
	 * Puts the side menu over the screen's content, hidden until the home button opens it.
	 */
	protected void initSlideMenu() {
		mSideMenu = new FrameLayout(this);
		mSideMenu.setId(R.id.side_menu_container);
		mSideMenu.setVisibility(View.GONE);
		addContentView(mSideMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		MenuFragment menuFragment = new MenuFragment();
		menuFragment.setSelectedButton(menuButtonId());
		getSupportFragmentManager().beginTransaction().replace(R.id.side_menu_container, menuFragment).commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	public boolean isSideMenuVisible() {
		return mSideMenu != null && mSideMenu.getVisibility() == View.VISIBLE;
	}

	public void showSlidingMenu(boolean show) {
		if (mSideMenu != null) {
			mSideMenu.setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				mSideMenu.bringToFront();
			}
		}
	}

	/**
	 * There is no ad service here (see README), so the ad place stays hidden.
	 */
	public void setAdView(View adView) {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getMenuId() != 0) {
			getSupportMenuInflater().inflate(getMenuId(), menu);
		}
		if (showSearch()) {
			menu.add(Menu.NONE, MENU_SEARCH_ID, Menu.NONE, R.string.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showSlidingMenu(!isSideMenuVisible());
			return true;
		case MENU_SEARCH_ID:
			final EditText query = new EditText(this);
			query.setText(searchText);
			new AlertDialog.Builder(this).setTitle(R.string.search).setView(query)
					.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							searchText = query.getText().toString();
							doSearch();
						}
					}).setNegativeButton(R.string.no, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
