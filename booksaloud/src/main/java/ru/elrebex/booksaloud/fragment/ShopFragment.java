/*
 * Runs the shop screen: it shows a book list, handles a book being picked, and buys or downloads
 * books through in-app billing and the books content provider. onCreate adds a list fragment and a
 * responder fragment tagged "RESTResponder" to the activity's fragment manager, starts billing
 * setup and fills mBoughtBooks from the purchase inventory. setmAdapter and setCategory must be
 * called before the fragment attaches and is created, because onAttach and onCreate read mAdapter,
 * mUrl and mTitle. setBookToBuy enters buyBook, which opens the library, starts a purchase, shows
 * a collection or downloads. Each download marks the SKU as bought in shared preferences.
 */
package ru.elrebex.booksaloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.SkuUploaderTask;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.billing.util.IabHelper;
import ru.elrebex.booksaloud.billing.util.IabResult;
import ru.elrebex.booksaloud.billing.util.Inventory;
import ru.elrebex.booksaloud.billing.util.Purchase;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;

public class ShopFragment extends Fragment {

	/**
	 * Handed to the list fragment in onCreate, and again after a restore, because the adapter is
	 * not kept by the fragment manager.
	 */
	private ShopBooksAdapter mAdapter;

	private ShopBookPressedListener mShopBookPressed;

	/**
	 * Category source URL. When it is null or empty the plain shop screen is shown; this picks the
	 * analytics event name and, when null, makes onCreate add a new responder. onDestroy clears
	 * it.
	 */
	private String mUrl;
	private String mTitle;
	/**
	 * The book being bought. setBookToBuy sets it, and both onActivityResult and
	 * mPurchaseFinishedListener read it later, so they act on whichever book was set last.
	 */
	private Book mBook;

	private IabHelper mHelper;

	/**
	 * Both child fragments live in the activity's fragment manager, not a child manager, so
	 * onDetach removes them by hand.
	 */
	private UndividedListFragment list;
	private ShopListResponderFragment responder;

	private Handler mHandler;

	/**
	 * SKUs from the billing inventory query. It is filled asynchronously, so a buyBook call before
	 * the query finishes sees an empty list.
	 */
	private ArrayList<String> mBoughtBooks;

	private ProgressDialog mProgressDialog;
	private static final String TAG = "ShopFragment";
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult handles only results that carry
	 * it.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * Preferences file whose boolean keys are SKU strings, written by markBookAsBought and read by
	 * wasBookBought.
	 */
	static final String BOUGHT_BOOKS = "ru.elrebex.booksaloud.shop.BOUGHT_BOOKS";
	/**
	 * Preferences file holding the "mode" flag (default true) passed to the responder's
	 * setSingleItemMode.
	 */
	static final String modeKey = "ru.elrebex.booksaloud.shop.mode";

	public void setmAdapter(ShopBooksAdapter adapter) {
		this.mAdapter = adapter;
	}

	public ShopBooksAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Stores the category and logs a screen event. For example, a non-empty URL with title
	 * "Poetry" logs "screenCategoryView_Poetry"; onStop later ends a timed event under the same
	 * name.
	 */
	public void setCategory(String url, String title) {
		mUrl = url;
		mTitle = title;
		if (mUrl != null && !mUrl.isEmpty()) {
			FlurryAgent.logEvent("screenCategoryView_" + title);
		} else {
			FlurryAgent.logEvent("screenShopView");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receiver is registered in onResume. Any exception from unregistering, such as the
		// receiver not being registered, is only printed.
		try {
			getActivity().unregisterReceiver(mShopBookPressed);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// Runs only on tablets: it styles the host's action bar and casts the host to BaseActivity
		// and OpenLibraryEventListener. On phones mOpenLibrary stays null, and downloadBook calls
		// it only on tablets.
		if (getResources().getBoolean(R.bool.isTablet)) {
			BaseActivity mainActivity = (BaseActivity) activity;
			
			String title = getResources().getString(R.string.shop_menu);
			// A category replaces the default shop title with the category title and uses the
			// categories logo.
			if(mUrl != null){
				title = mTitle;
				mainActivity.getSupportActionBar().setLogo(R.drawable.ic_bt_categories);
			}
			
			if (title == getResources().getString(R.string.shop_menu)) {
				mainActivity.getSupportActionBar().setLogo(R.drawable.ic_bt_shop);
				if (mUrl != null) {
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				} else {
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}
				
			}

			// The leading spaces separate the title from the logo.
			mainActivity.getSupportActionBar().setTitle("  " + title);

			mainActivity.getSupportActionBar().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.shop_actionbar_bg));

			mOpenLibrary = (OpenLibraryEventListener) activity;
		}
		super.onAttach(activity);
	}

	OpenLibraryEventListener mOpenLibrary;

	@Override
	public void onDetach() {
		// Removes the child fragments that onCreate added. commitAllowingStateLoss lets this run
		// after the activity state is saved, and an IllegalStateException from the manager is
		// ignored.
		super.onDetach();
		FragmentManager fm;
		try {
			fm = getActivity().getSupportFragmentManager();

			if (responder != null)
				fm.beginTransaction().remove(responder).commitAllowingStateLoss();
			if (list != null)
				fm.beginTransaction().remove(list).commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mUrl = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Phones only, and only on first creation; on a restore the fragment manager brings back
		// the filter fragment itself.
		if (!getResources().getBoolean(R.bool.isTablet) && savedInstanceState == null) {

			// initialising and adding filter fragment
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.filter_buttons_fl, new BookFilterFragment())
					.commit();

		}

		boolean mode = getActivity().getSharedPreferences(ShopFragment.modeKey,
				Context.MODE_PRIVATE).getBoolean("mode", true);

		FragmentManager fm = getActivity().getSupportFragmentManager();

		// On first creation the list and responder are added in one transaction. On a restore only
		// the adapter is reattached to the restored list.
		if (savedInstanceState == null) {

			FragmentTransaction ft = fm.beginTransaction();

			if (fm.findFragmentById(R.id.fragment_content) == null) {
				list = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);
			}

			if (list == null) {
				list = new UndividedListFragment(mAdapter,
						R.layout.shop_list_fragment, true);
				ft.add(R.id.fragment_content, list);
			} else {
				list.setAdapter(mAdapter);
			}

			// Reuses an existing responder found by its tag, but only when it has the expected
			// type.
			if (fm.findFragmentByTag("RESTResponder") instanceof ShopListResponderFragment)
				responder = (ShopListResponderFragment) fm
						.findFragmentByTag("RESTResponder");

			// A new responder is added when none exists, or for the main shop view (null URL) even
			// if one was found.
			if (responder == null) {
				responder = new ShopListResponderFragment(getActivity(), mUrl);
				responder.setSourceUrl(mUrl);
				ft.add(responder, "RESTResponder");
			} else if (mUrl == null) {
				responder = new ShopListResponderFragment(getActivity(), mUrl);
				responder.setSourceUrl(mUrl);
				ft.add(responder, "RESTResponder");
			}

			// Both branches above leave a non-null responder, so the saved mode can always be
			// applied here.
			responder.setSingleItemMode(mode);
			ft.commit();

		} else {
			UndividedListFragment mList = (UndividedListFragment) fm
					.findFragmentById(R.id.fragment_content);
			if (mList != null) {
				mList.setAdapter(mAdapter);
			}

		}

		// Reset on every create; the inventory callback below appends to it.
		mBoughtBooks = new ArrayList<String>();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		if(mHelper != null)

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Toast.makeText(getActivity(),
								R.string.billing_not_support, Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						if (mHelper != null) {
							mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
									if (mHelper == null)
										return;
		        
									if (!result.isFailure() && result.isSuccess()) {
										if (!inventory.getAllPurchases().isEmpty()) {
											for (Purchase book : inventory.getAllPurchases()) {
												mBoughtBooks.add(book.getSku());
												Log.i(TAG, "Add to inventory purchases book with sku" + book.getSku());
											}
							
										}
									}
								}
							});

						}
					}

				}
			});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For resultCode 0 it registers the SKU, downloads the book and logs two analytics events.
		// The second event reuses the same map with "Number Of Views" set to "0". Any exception,
		// for example from a null mBook, is printed.
		if (requestCode == RC_REQUEST) {

			switch (resultCode) {
			case 0:
				try {
					new SkuUploaderTask(getActivity(), mBook.getSku())
							.execute();
					downloadBook(mBook);
					Map<String, String> params = new HashMap<String, String>();
					params.put("Name", mBook.getTitle());
					params.put("Price", mBook.getPrice());
					FlurryAgent.logEvent("BookPurchase", params);
					params.put("Number Of Views", String.valueOf(0));
					FlurryAgent.logEvent("NotFirstViewBookPurchased", params);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Codes 1 and 4 to 8 are only logged, and code 3 also shows a toast. Any other code is
			// ignored.
			case 1:
				Log.i(TAG,
						"ACTIVITY RESULT: resultCode == RESULT_USER_CANCELED, "
								+ data.getStringExtra("INAPP_PURCHASE_DATA"));
				break;

			case 3:
				Toast.makeText(getActivity(), R.string.billing_not_support,
						Toast.LENGTH_LONG).show();
				Log.i(TAG, "ACTIVITY RESULT: resultCode == RESULT_BILLING_UNAVAILABLE");
				break;

			case 4:
				Log.i(TAG,
						"ACTIVITY RESULT: resultCode == RESULT_ITEM_UNAVAILABLE = 4 - requested SKU is not available for purchase");
				break;

			case 5:
				Log.i(TAG,"ACTIVITY RESULT: resultCode == RESULT_DEVELOPER_ERROR = 5 - invalid arguments provided to the API");
				break;

			case 6:
				Log.i(TAG, "RESULT_ERROR = 6 - Fatal error during the API action");
				break;

			case 7:
				Log.i(TAG,
						"RESULT_ITEM_ALREADY_OWNED = 7 - Failure to purchase since item is already owned");
				break;

			case 8:
				Log.i(TAG, "RESULT_ITEM_NOT_OWNED = 8 - Failure to consume since item is not owned");
				break;
			}

		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_shop, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// A new receiver is registered on each resume and removed in onPause, so picks are handled
		// only while the fragment is resumed.
		mShopBookPressed = new ShopBookPressedListener();
		IntentFilter filter = new IntentFilter("shop.book.show");
		getActivity().registerReceiver(mShopBookPressed, filter);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mUrl != null && !mUrl.isEmpty()) {
			FlurryAgent.endTimedEvent("screenCategoryView_" + mTitle);
		} else {
			FlurryAgent.endTimedEvent("screenShopView");
		}

	}
	

	public interface OpenLibraryEventListener {
		public void openLibrary();
	}

	/**
	 * Handles "shop.book.show" broadcasts. A book with id 0 is first stored through
	 * ShopListResponderFragment.insertBook. ShopBookActivity then opens with "collection" true
	 * only when the type equals "Collection" exactly. On tablets it starts for result with request
	 * code 1, which onActivityResult here does not handle.
	 */
	private class ShopBookPressedListener extends BroadcastReceiver {

		Book selectedBook;

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			selectedBook = intent.getParcelableExtra("book");

			if (selectedBook.getId() == 0) {
				ShopListResponderFragment.insertBook(selectedBook,
						getActivity());
			}

			Intent showBookIntent;
			if (selectedBook.getType().equals("Collection")) {
				showBookIntent = new Intent(context,
						ShopBookActivity.class);
				showBookIntent.putExtra("collection", true);
			} else {
				showBookIntent = new Intent(context,
						ShopBookActivity.class);
				showBookIntent.putExtra("collection", false);
			}
			showBookIntent.putExtra("book", selectedBook);
			if (getResources().getBoolean(R.bool.isTablet))
				startActivityForResult(showBookIntent, 1);
			else
				startActivity(showBookIntent);
		}

	}

	/**
	 * Entry point for a purchase: it stores the book, then decides at once what to do with it.
	 */
	public void setBookToBuy(Book book) {
		mBook = book;
		buyBook();
	}
	
	/**
	 * The key is "" + SKU, the same string that markBookAsBought writes, so the two always agree,
	 * including for a null SKU.
	 */
	public static boolean wasBookBought(Context context, Book book) {
		SharedPreferences settings = context.getSharedPreferences(BOUGHT_BOOKS,
				Context.MODE_PRIVATE);
		return settings.getBoolean("" + book.getSku(), false);
	}

	/**
	 * Checks run in order. A locally marked book opens in the library; a collection instead sets a
	 * go_to_lib result on tablets or starts LibraryActivity on phones. A book not in the inventory
	 * whose price is not the free literal starts billing. Any other collection opens its shop
	 * page, and everything else downloads. For example, a book in the inventory but missing from
	 * the preferences downloads and shows the already-bought toast.
	 */
	private void buyBook() {
		if (wasBookBought(getActivity(), mBook)) {
			if (mBook.getType().equalsIgnoreCase("collection")) {
				if (getResources().getBoolean(R.bool.isTablet)) {
					Intent intent = new Intent();
					intent.putExtra("go_to_lib", true);
					getActivity().setResult(Activity.RESULT_OK, intent);

				} else {
					startActivity(new Intent(getActivity(),
							LibraryActivity.class));
					getActivity().sendBroadcast(new Intent("did_go_to_lib"));
				}
			} else {
				Intent intent = new Intent(getActivity(),
						LibraryBookActivityNew.class);
				LibraryFragment.markBookAsOpened(getActivity(), mBook);
				intent.putExtra("book", mBook);
				startActivity(intent);
			}
		} else if (!mBoughtBooks.contains(mBook.getSku())
				&& !"Бесплатно".equalsIgnoreCase(mBook.getPrice())) {
			// The purchase listener dismisses this dialog only if it is showing.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("Покупка книги...");
			try {

				// The billing result returns through onActivityResult with RC_REQUEST. Exceptions
				// are logged by message only.
				mHelper.launchPurchaseFlow(getActivity(), mBook.getSku(),
						RC_REQUEST, mPurchaseFinishedListener, "");
				Log.i("RESTORE","Bay book:" + mBook.getSku() + ", name: " + mBook.getTitle());
			} catch (Exception e) {

				Log.e(TAG, e.getMessage());
			}
		} else if (mBook.getType().equalsIgnoreCase("collection")) {
			Intent showBookIntent = new Intent(getActivity(),
					ShopBookActivity.class);
			showBookIntent.putExtra("collection", true);
			showBookIntent.putExtra("book", mBook);
			if (getResources().getBoolean(R.bool.isTablet))
				startActivityForResult(showBookIntent, 1);
			else
				startActivity(showBookIntent);

		} else {
			// book is free or already in the purchases inventory
			new SkuUploaderTask(getActivity(), mBook.getSku()).execute();
			downloadBook(mBook);

			if (mBoughtBooks.contains(mBook.getSku())) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.book_allready_bought_but_not_downloaded),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Only shows toasts and dismisses the dialog; the download happens in onActivityResult. On
	 * success the dialog is dismissed only when the purchased SKU matches mBook.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper != null) {
				if (result.isFailure()) {
					// Покупка не удалась, покажем сообщение из результата
					Toast.makeText(getActivity(), result.getMessage(),
							Toast.LENGTH_LONG).show();

					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} else {

					Toast.makeText(getActivity(), "Покупка удалась",
							Toast.LENGTH_LONG).show();
					if (purchase.getSku().equals(mBook.getSku())
							&& mProgressDialog != null
							&& mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * Public form that always opens the library once the download is queued.
	 */
	public void downloadBook(Book cBook) {
		downloadBook(cBook, true);
	}

	/**
	 * For a single book: find its row by product_id and type, insert one with state 0 if missing,
	 * then set state 1 and mark the SKU bought. For a collection: mark its own SKU, then recurse
	 * over the entries.
	 */
	private void downloadBook(Book cBook, boolean openLibrary) {
		Log.i("RESTORE","Download book " + cBook.toString() + " with SKU " + cBook.getSku());
		if (!cBook.getType().equals("Collection")) { // if not a collection
			int bookId = 0;

			Cursor cursor = getActivity().getApplicationContext()
					.getContentResolver().query(
							BooksContentProvider.CONTENT_URI,
							new String[] { "_id" },
							"product_id = ? and book_type = ? ",
							new String[] {
									String.valueOf(cBook.getProductId()),
									cBook.getType() }, null);

			// The first matching row's _id becomes the book's id. Without a match the id stays 0,
			// which triggers the insert below.
			if (cursor.moveToFirst()) {
				bookId = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				cBook.setId(bookId);
			}

			if (cursor != null)
				cursor.close();

			if (bookId == 0) {
				ContentValues bookValues = new ContentValues();
				bookValues.put("title", cBook.getTitle());
				bookValues.put("author", cBook.getAuthor());
				bookValues.put("price", cBook.getPrice());
				bookValues.put("book_type", cBook.getType());
				bookValues
						.put("ipad_cover", cBook.getIpadCover());
				bookValues.put("ipad_preview",
						cBook.getIpadPreview());
				bookValues.put("ipad_cover2x",
						cBook.getIpadCoverRetina());
				bookValues.put("iphone_cover",
						cBook.getIphoneCover());
				bookValues.put("iphone_cover2x",
						cBook.getIphoneCoverRetina());
				bookValues.put("bundle_size",
						cBook.getBundleSize());
				bookValues.put("duration", cBook.getDuration()); 
				if (cBook.getSku() != null)
					bookValues.put("sku", cBook.getSku());
				bookValues.put("product_id",
						Integer.valueOf(cBook.getProductId()));
				bookValues.put("state", Integer.valueOf(0));

				Uri uri = getActivity().getApplicationContext()
						.getContentResolver()
						.insert(BooksContentProvider.CONTENT_URI, bookValues);

				// The new row's id comes from the last path segment of the URI returned by insert.
				cBook.setId(Integer.parseInt(uri.getLastPathSegment()));
			}

			cursor = getActivity()
					.getApplicationContext()
					.getContentResolver()
					.query(BooksContentProvider.CONTENT_URI,
							new String[] { "_id",
									"download_id",
									"state" },
							"sku = ?",
							new String[] { cBook.getSku() }, null);

			if (cursor.moveToNext()) {
				long downloadId = cursor
						.getLong(cursor
								.getColumnIndexOrThrow("download_id"));

				if (cursor.getInt(cursor.getColumnIndexOrThrow("state")) == 1
						&& downloadId > 0) {
					cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				}

			}

			if (cursor != null) {
				cursor.close();
			}

			// State 1 is written whether the row was just inserted or already existed.
			ContentValues values = new ContentValues();
			values.put("state", Integer.valueOf(1));

			getActivity().getApplicationContext().getContentResolver()
					.update(cBook.uri(), values, null, null);

			// Tablets delegate to the host's openLibrary; phones start LibraryActivity and
			// broadcast "did_go_to_lib", as buyBook does.
			if (openLibrary) {
				if (getResources().getBoolean(R.bool.isTablet)) {

					mOpenLibrary.openLibrary();

				} else {
					startActivity(new Intent(getActivity(), LibraryActivity.class));
					getActivity().sendBroadcast(new Intent("did_go_to_lib"));

				}
			}

			ShopFragment.markBookAsBought(getActivity(), cBook); // mark book as bought

		} else {
			ShopFragment.markBookAsBought(getActivity(), cBook); // mark book as bought
			Book lastBook = null;
			// Each entry is handled one step late so the last one can be told apart. With entries
			// A, B, C, A and B download without opening the library, and C receives the caller's
			// openLibrary, so the library opens at most once.
			for (Book elBook : cBook.getEntriesBooks()) {
				if (lastBook != null) {
					downloadBook(lastBook, false);
				}
				lastBook = elBook;
			}
			if (lastBook != null) {
				downloadBook(lastBook, openLibrary);
			}

		}

	}

	/**
	 * Writes true under the SKU string with commit, a synchronous write whose result is ignored.
	 */
	public static void markBookAsBought(Context context, Book mBook) {
		SharedPreferences settings = context.getSharedPreferences(
				ShopFragment.BOUGHT_BOOKS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(mBook.getSku() + "", true);

		editor.commit();
	}

}
