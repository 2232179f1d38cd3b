/*
 * Shows a shop book list inside a ShopFragment, using a ShopBooksAdapter whose row layout depends
 * on a persisted mode flag toggled from the options menu. onCreate reads the title, category url
 * and menu id extras, builds the adapter and hands it to a new or restored fragment; clicking a
 * book passes it to that fragment as the book to buy. Searches and type filters are forwarded to
 * the fragment tagged "RESTResponder", looked up on each use. The screen finishes on a
 * did_go_to_lib broadcast, when loading ends with an empty category, or on resume when no
 * shop_json file exists in app storage.
 */
package ru.elrebex.booksaloud.activities.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.fragment.BookFilterFragment;
import ru.elrebex.booksaloud.fragment.ShopFragment;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.fragment.UndividedListFragment;
import ru.elrebex.booksaloud.models.Book;

/**
 * The ShopActivity is responsible for buying from online shop.
 */
public class ShopActivity extends BaseActivity implements BookFilterFragment.filterTypeEventListener {


	/**
	 * Registered in onCreate and unregistered in onDestroy; any did_go_to_lib broadcast while this
	 * activity exists closes it.
	 */
	BroadcastReceiver shopActions = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals( "did_go_to_lib")){
				finish();
			}
		}
	};

	private ShopBooksAdapter mAdapter;

	/**
	 * Preferences file holding the boolean "mode", which defaults to true. True selects
	 * top_row_layout rows with setTop(false); false selects shop_list_item rows.
	 */
	static final String modeKey = "ru.elrebex.booksaloud.shop.mode";

	private String mTitle;
	private String mUrl;
	private Book mBook;
	/**
	 * Side-menu button id from the menu_id extra; 0 means none was given, and menuButtonId then
	 * falls back to the shop button.
	 */
	private int mMenuId;
	
	@Override
	protected int getMenuId() {
		return R.menu.shop_menu;
	}

	@Override
	public void filterType(String type) {
		typeFilter = type;	
		doSearch();
	}

	@Override
	public int menuButtonId() {
		return mMenuId!=0?mMenuId:R.id.side_menu_shop_button;
	}

	@Override
	protected String getSpinnerTitle() {
		// Uses the title extra when present; otherwise it loads the shop menu string and caches it
		// in mTitle.
		if (mTitle==null) mTitle = getResources().getString(R.string.shop_menu); 
		return mTitle;
	}

	@Override
	protected boolean showFilters() {
		return true;
	}

	@Override
	protected boolean showSearch() {
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so mTitle and mMenuId are already set if
		// BaseActivity.onCreate calls getSpinnerTitle or menuButtonId.
		mTitle =getIntent().getStringExtra("title");
		mMenuId = getIntent().getIntExtra("menu_id", 0);
		super.onCreate(savedInstanceState);
		registerReceiver(shopActions, new IntentFilter("did_go_to_lib"));

		mUrl = this.getIntent().getStringExtra("url");
		// If inflation throws, a garbage collection is requested and inflation is tried once more.
		try {
			setContentView(R.layout.main_layout);
		} catch (Throwable thr) {
			thr.printStackTrace();
			Runtime.getRuntime().gc();
			setContentView(R.layout.main_layout);
		}

		// The slide menu is set up only when the isTablet resource is false.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			initSlideMenu();
		}

		// After recreation the container may already hold a ShopFragment. That fragment is reused
		// and only given the new adapter and category; otherwise a fresh one is added in a
		// transaction. For a reused fragment, the existing list fragment is also pointed at the
		// adapter this instance owns.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment_container_main_layout);
		final ShopFragment fragment = restored instanceof ShopFragment ? (ShopFragment) restored : new ShopFragment();
		final boolean mode = getSharedPreferences(modeKey, 0).getBoolean("mode", true);
		mAdapter = newShopAdapter(mode);
		if (mode) {
			mAdapter.setTop(false);
		}
		mAdapter.setShowPriceTags(true);
		fragment.setmAdapter(mAdapter);
		fragment.setCategory(mUrl, mTitle);
		if (fragment != restored) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_main_layout, fragment).commit();
		else {
			UndividedListFragment list = (UndividedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			if (list != null) list.setAdapter(mAdapter);
		}
		setAdView(findViewById(R.id.adView));

		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// The title is the spinner title, upper-cased, with two leading spaces.
		getSupportActionBar().setTitle("  "+getSpinnerTitle().toUpperCase());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_bt_shop); 
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));
	}	

	// An empty adapter for the list mode's layout. The clicked row's tag is the Book, and it is
	// remembered and passed to the shop fragment as the book to buy.
	private ShopBooksAdapter newShopAdapter(boolean mode) {
		// Starts with an empty list of book groups; didFinishLoadBooks reads group 0 to detect an
		// empty category.
		return new ShopBooksAdapter(this, new ArrayList<java.util.List<Book>>(), mode ? R.layout.top_row_layout : R.layout.shop_list_item) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				ShopActivity.this.mBook  = (Book) v.getTag();
				Fragment shop = getSupportFragmentManager().findFragmentById(R.id.fragment_container_main_layout);
				if (shop instanceof ShopFragment) ((ShopFragment) shop).setBookToBuy(ShopActivity.this.mBook);
			}
		};
	}

	/**
	 * Hides the list's progress indicator. It then shows a long toast and closes the screen only
	 * when group 0 is empty and the responder exists, has stopped loading and has a url. Any
	 * exception, such as a missing group 0, is logged rather than thrown.
	 */
	public void didFinishLoadBooks() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			UndividedListFragment list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);

			if (list != null)
				list.hideProgress();

			ShopListResponderFragment responderFragment = (ShopListResponderFragment)fm.findFragmentByTag("RESTResponder");
			if (mAdapter.getItem(0).size() == 0 && responderFragment != null && !responderFragment.isLoading() && responderFragment.getUrl()!=null) {
				Toast.makeText(this, "На данный момент в этой категории нет книг...", Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			Log.e(ShopActivity.class.getSimpleName(), e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// With a category url, home only finishes this screen; without one, BaseActivity handles
		// it.
		case android.R.id.home:
			if (mUrl!=null) {
				finish();
				break;
			}
			result = super.onOptionsItemSelected(item);
			break;
		// Flips and commits the mode, then builds a new adapter for the other row layout, carrying
		// over price tags and the search state, and gives it to the list and the responder. There
		// is no break, so control continues into default and the base class's result is returned.
		case R.id.menu_options:
			SharedPreferences prefs = getSharedPreferences(modeKey, 0);
			boolean mode = prefs.getBoolean("mode", true);
			mode= mode?false:true;
			SharedPreferences.Editor editor =prefs.edit();
			editor.putBoolean("mode", mode);
			editor.commit();
			mAdapter = newShopAdapter(mode);
			mAdapter.setShowPriceTags(true);
			mAdapter.setSearch(!(searchText==null || searchText.length()==0));
			if (mode) mAdapter.setTop(false);
			FragmentManager fm = getSupportFragmentManager();
			UndividedListFragment list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);

			if (list != null)
				list.setAdapter(mAdapter);	
			ShopListResponderFragment responder = (ShopListResponderFragment)fm.findFragmentByTag("RESTResponder");		
			if (responder!=null) responder.setSingleItemMode(mode);
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * @return the mAdapter
	 */
	public ShopBooksAdapter getArrayAdapter() {
		return mAdapter;
	}

	@Override
	protected void doSearch() {
		if (mAdapter!=null) mAdapter.setSearch(!(searchText==null || searchText.length()==0));
		FragmentManager fm = getSupportFragmentManager();	
		ShopListResponderFragment responder = (ShopListResponderFragment)fm.findFragmentByTag("RESTResponder");
		if (responder!=null) responder.searchBooks(searchText, typeFilter);
		super.doSearch();
		UndividedListFragment list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);
		if (list != null) {
			ListView listView = ((ListView)list.getListView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			// Checked on every resume, including the first. Without a shop_json file in app
			// storage, the market_is_empty message is shown, LibraryActivity is started and this
			// screen finishes.
			String[] files = fileList();
			if (files == null || !Arrays.asList(files).contains("shop_json"))
			{
				Toast.makeText(this, R.string.market_is_empty, Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, LibraryActivity.class));
				finish();
			}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(shopActions);

		super.onDestroy();
	}

}
