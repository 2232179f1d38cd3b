package ru.elrebex.booksaloud.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.fragment.AccountRegistrationFragment;
import ru.elrebex.booksaloud.fragment.CategoriesResponderFragment;
import ru.elrebex.booksaloud.fragment.LibraryFragment;
import ru.elrebex.booksaloud.fragment.ShopFragment;
import ru.elrebex.booksaloud.fragment.UndividedListFragment;
import ru.elrebex.booksaloud.models.Book;

/**
 * The tablet hub: the library, the shop (whole or one category) and the account forms take
 * turns in one screen. It opens on the library, or on the shop when started with "fromlibrary".
 */
public class TabletMainActivity extends BaseActivity implements ShopFragment.OpenLibraryEventListener,
		CategoriesResponderFragment.openCategoryEventListener {

	private ShopFragment mShopFragment;
	private ShopBooksAdapter mAdapter;

	@Override
	public int menuButtonId() {
		return mShopFragment != null ? R.id.side_menu_shop_button : R.id.side_menu_library_button;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		initSlideMenu();
		setAdView(findViewById(R.id.adView));
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra("fromlibrary", false)) {
				startShopFragmentInThisActivity();
			} else {
				openLibrary();
			}
		} else {
			Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container_main_layout);
			if (current instanceof ShopFragment) {
				mAdapter = new ShopBooksAdapter(this, new ArrayList<List<Book>>(), R.layout.top_row_layout);
				mAdapter.setTop(false);
				mShopFragment = (ShopFragment) current;
				mShopFragment.setmAdapter(mAdapter);
				Fragment list = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
				if (list instanceof UndividedListFragment) ((UndividedListFragment) list).setAdapter(mAdapter);
			}
		}
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_main_layout, fragment).commit();
	}

	private void showShop(String url, String title) {
		mAdapter = new ShopBooksAdapter(this, new ArrayList<List<Book>>(), R.layout.top_row_layout);
		mAdapter.setTop(false);
		mShopFragment = new ShopFragment();
		mShopFragment.setmAdapter(mAdapter);
		mShopFragment.setCategory(url, title);
		show(mShopFragment);
	}

	public void startShopFragmentInThisActivity() {
		showShop(null, null);
	}

	@Override
	public void openCurrentCategory(String title, String url) {
		showShop(url, title);
	}

	@Override
	public void openLibrary() {
		mShopFragment = null;
		show(LibraryFragment.newInstance(null, null));
	}

	public void startRegistrationFragment() {
		mShopFragment = null;
		show(new AccountRegistrationFragment());
	}

	public void didFinishLoadBooks() {
		UndividedListFragment list = (UndividedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		if (list != null) {
			list.hideProgress();
		}
	}

	public Fragment getShopFragment() {
		return mShopFragment;
	}

	public ShopBooksAdapter getArrayAdapter() {
		return mAdapter;
	}
}
