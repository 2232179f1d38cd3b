/*
 * Shows a list of top books in an UndividedListFragment placed in R.id.fragment_content and fed by
 * a ShopBooksAdapter that the activity creates on every onCreate and exposes through
 * getArrayAdapter. A view-less TopResponderFragment, found by the tag "RESTResponder", handles
 * searches, and didStartLoadTopWithEmpty and didStopLoadTop switch the list's progress indicator.
 * While the activity is resumed, a broadcast receiver listens for "shop.book.show" and opens
 * ShopBookActivity for the book it carries. ACTION_SEARCH intents delivered to onNewIntent run a
 * search through the same responder.
 */
package ru.elrebex.booksaloud.activities.top;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.fragment.TopResponderFragment;
import ru.elrebex.booksaloud.fragment.UndividedListFragment;
import ru.elrebex.booksaloud.models.Book;

@SuppressLint("ValidFragment")
public class TopActivity extends BaseActivity{
	
	private ShopBooksAdapter mAdapter;
	private ShopBookPressedListener mShopBookPressed;

	
	/**
	 * Does nothing if no UndividedListFragment is in the container yet, for example before the
	 * transaction committed in onCreate has run.
	 */
	public void didStartLoadTopWithEmpty() {
		UndividedListFragment list = (UndividedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		if (list != null)list.showProgress();
	}
	public void didStopLoadTop() {
		UndividedListFragment list = (UndividedListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		if (list != null)list.hideProgress();
	}
	
	@Override
	public int menuButtonId() {
		return R.id.side_menu_top_button;
	}
	
	protected String getSpinnerTitle(){
		return getResources().getString(R.string.top_menu);
	}
	
	/**
	 * Filters and the search field are turned off here, yet doSearch can still run when an
	 * ACTION_SEARCH intent arrives through onNewIntent.
	 */
	@Override
	protected boolean showFilters() {
		return false;
	}
	
	@Override
	protected boolean showSearch() {
		return false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflation throws any Throwable, such as an OutOfMemoryError, the trace is printed, a
		// garbage collection is requested and the layout is inflated once more; a second failure
		// propagates out of onCreate.
		try {
			setContentView(R.layout.activity_rest_service);
		} catch (Throwable  thr) {
			thr.printStackTrace();
			Runtime.getRuntime().gc();
			setContentView(R.layout.activity_rest_service);
		}
		initSlideMenu();
		// Starts with an empty list in which each row is a List<Book> and is inflated from
		// R.layout.top_row_layout.
		mAdapter = new ShopBooksAdapter(this, new ArrayList<java.util.List<Book>>(), R.layout.top_row_layout);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.top_menu);
		getSupportActionBar().setLogo(R.drawable.star);
		FragmentManager fm = getSupportFragmentManager();
		// On first creation both fragments are added in one transaction, each only if it is not
		// already present. After recreation the fragment manager restores them, so the restored
		// list only needs the new adapter instance.
		if(savedInstanceState == null){
			FragmentTransaction ft = fm.beginTransaction();
			UndividedListFragment list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);
			if(list == null){
				ft.add(R.id.fragment_content, new UndividedListFragment(mAdapter, R.layout.top_list_fragment, false));
			}

	        TopResponderFragment responder = (TopResponderFragment) fm.findFragmentByTag("RESTResponder");
	        if (responder == null) {
	            // Added without a container id, so it has no view and is reached later only
	            // through its tag.
	            ft.add(new TopResponderFragment(), "RESTResponder");
	        }
	        ft.commit();
		} else {
			UndividedListFragment list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);
			if(list != null){
				list.setAdapter(mAdapter);
			}
		}
		setAdView(findViewById(R.id.adView));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
		
	}
	
	public ShopBooksAdapter getArrayAdapter(){
		return mAdapter;
	}
	
	@Override
	protected void doSearch() {
		// searchText and typeFilter come from BaseActivity; if the responder is missing, only the
		// base search runs.
		TopResponderFragment responder = (TopResponderFragment) getSupportFragmentManager().findFragmentByTag("RESTResponder");
		if(responder != null){
			responder.searchBooks(searchText, typeFilter);
		}
		super.doSearch();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, so book taps
		// are handled only while this screen is in the foreground.
		mShopBookPressed = new ShopBookPressedListener();
		IntentFilter filter = new IntentFilter("shop.book.show");
		registerReceiver(mShopBookPressed, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mShopBookPressed);
	}
	
	private class ShopBookPressedListener extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent showBookIntent = new Intent(context,
					ShopBookActivity.class);
			Book book = (Book)intent.getParcelableExtra("book");
			// A book whose id is 0 is first passed to ShopListResponderFragment.insertBook, and
			// then opened like any other book.
			if(book.getId() == 0){
				ShopListResponderFragment.insertBook(book, TopActivity.this);
			}
			showBookIntent.putExtra("book",book);
			startActivity(showBookIntent);
		}
		
	}
	
	protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see the search intent, not the
        // one that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchText = intent.getStringExtra(SearchManager.QUERY);
            doSearch();
        }
    }
	
	/**
	 * A ListFragment that paints its list with R.drawable.shop_bg. The no-argument constructor
	 * lets the framework recreate it, but an instance built that way has no adapter.
	 */
	private static class TopListFragment extends ListFragment {

		private ShopBooksAdapter mAdapter;

		public TopListFragment(){}

		public TopListFragment(ShopBooksAdapter adapter) {
			mAdapter = adapter;
			setListAdapter(mAdapter);
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View res = super.onCreateView(inflater, container,
					savedInstanceState);
			ListView list = (ListView) res.findViewById(android.R.id.list);
			if (list != null) {
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					list.setBackground(getResources().getDrawable(
							R.drawable.shop_bg));
				} else {
					list.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shop_bg));
				}
			}
			return res;
		}
	}
	

}
