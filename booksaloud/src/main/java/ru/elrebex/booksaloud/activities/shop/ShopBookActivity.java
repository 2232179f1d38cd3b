/*
 * Shows one shop title, either a single book or a collection, sells it through in-app billing and
 * then hands it to the library for download. onCreate reads the book from the intent, builds the
 * layout through setBook, adds a retained responder fragment, starts billing setup and fills
 * mBoughtBooks from the inventory query, and counts a preview for the SKU in shared preferences.
 * buyBook chooses between opening the library, launching the purchase flow, or downloading
 * straight away. A successful purchase comes back through onActivityResult, which logs analytics
 * and calls downloadBook. downloadBook sets state 1 on the book's provider row, records the SKU as
 * bought in preferences, and recurses over a collection's entries.
 */
package ru.elrebex.booksaloud.activities.shop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.SkuUploaderTask;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.billing.util.IabHelper;
import ru.elrebex.booksaloud.billing.util.IabResult;
import ru.elrebex.booksaloud.billing.util.Inventory;
import ru.elrebex.booksaloud.billing.util.Purchase;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.fragment.DescriptionFragment;
import ru.elrebex.booksaloud.fragment.LibraryFragment;
import ru.elrebex.booksaloud.fragment.ShopBookResponderFragment;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.views.BookView;

/**
 * Listens to both the view pager and the tab host so that each one keeps the other's selected
 * index in step.
 */
public class ShopBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	/**
	 * Flurry event names. The per-SKU preview count stored under BOOK_PREVIEW_COUNT_PREF decides
	 * which of the purchase and leave events fire.
	 */
	public static final String BOOK_PREVIEW_EVENT = "BookView";
	public static final String BOOK_PURCHASE_EVENT = "BookPurchase";
	public static final String BOUGHT_BOOK_AFTER_FIRST_PREVIEW_EVENT = "FirstViewBookPurchased";
	public static final String FROM_WHAT_TIME_OF_BOOK_PREVIEW_IT_WAS_BOUGHT_EVENT = "NotFirstViewBookPurchased";
	public static final String FIRST_BOOK_PREVIEW_BUT_DIDNT_BOUGHT_EVENT = "FirstBookViewButLeave";
	
	private static final String TAG = "ShopBook";

	private Book mBook;
	private ArrayList<String> mBoughtBooks;

	private ProgressDialog mProgressDialog;

	private ShopBooksAdapter mAdapter;

	private Handler mHandler;

	private ImageDownloader imageDownloader;

	private TabHost mTabHost;
	/**
	 * Only the first entry ever gets a tab. Its text is both the visible tab label and the key
	 * into mapTabInfo.
	 */
	private String[] TAB_INDICATORS = new String[] { "\u041e\u041f\ufffd?\u0421\u0410\u041d\ufffd?\u0415", "АВТОР", "ЖАНР" };
	/**
	 * Keyed by tab tag. updateBook reads the description fragment back out of this map, so the
	 * entry must exist before initialiseBookDescriptionFragment runs.
	 */
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, ShopBookActivity.TabInfo>();

	private ViewPager mViewPager;
	private MainFragmentAdapter mPagerAdapter;

	/**
	 * Last index chosen in the tab host, applied to the pager when the pager is built.
	 */
	private int curTab = 0;
	
	/**
	 * Preferences file holding one int per SKU: how many times that book's shop page was created.
	 */
	public static String BOOK_PREVIEW_COUNT_PREF = "bookPreviewCount";

	/**
	 * Logs the screen event each time the activity becomes visible; onStop ends it under the same
	 * name.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.logEvent("screenBookDescView");		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.endTimedEvent("screenBookDescView");
	}

	/**
	 * The action bar home button is enabled in initActionBar, and this turns it into a back press;
	 * the item is still passed to super afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This uses the imported MenuItem from ActionBarSherlock
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the single description tab and registers its TabInfo. setupBookLayout calls this
	 * before initialiseBookDescriptionFragment, which would fail on a missing map entry otherwise.
	 */
	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabInfo tabInfo = null;
		ShopBookActivity.addTab(this, this.mTabHost, tabInfo = new TabInfo(TAB_INDICATORS[0],
				DescriptionFragment.class, args));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		this.mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * The indicator is inflated from tab_item and labelled with the tag. The tab's content is only
	 * an empty view from TabFactory, because the real page lives in the ViewPager.
	 */
	private static void addTab(ShopBookActivity activity, TabHost tabHost, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInfo.tag);
		TabWidget tabWidget = (TabWidget) activity.findViewById(android.R.id.tabs);
		LayoutInflater is = LayoutInflater.from(activity);
		View v = is.inflate(R.layout.tab_item, tabWidget, false);
		tabInfo.tvTag = (TextView) v.findViewById(R.id.tv_tab_tag);
		tabInfo.tvTag.setText(tabInfo.tag);
		tabSpec.setIndicator(v);
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Copies the tab index into the pager. It does nothing until the pager exists, since
	 * setupBookLayout creates the tab host first.
	 */
	public void onTabChanged(String tag) {
		int pos = mTabHost.getCurrentTab();
		if (this.mViewPager != null) {
			curTab = pos;
			this.mViewPager.setCurrentItem(pos);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Reverse direction of onTabChanged: a page swipe selects the matching tab.
	 */
	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Runs only when nothing is attached at fragment_content yet. It creates a DescriptionFragment
	 * for mBook and stores it in the TabInfo so updateBook can reach it later. It then wraps the
	 * fragment in a one-page adapter on the pager.
	 */
	private void initialiseBookDescriptionFragment() {
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
			List<Fragment> fragments = new Vector<Fragment>();
			DescriptionFragment frag;
			if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
				frag = new DescriptionFragment();
			} else {
				frag = (DescriptionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
			}
			frag.setBook(mBook);
			mapTabInfo.get(TAB_INDICATORS[0]).fragment = frag;
			fragments.add(frag);

			this.mPagerAdapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);

			mViewPager = (ViewPager) findViewById(R.id.viewpager);

			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOnPageChangeListener(this);
			mViewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ALL_CACHES);
			mViewPager.setCurrentItem(curTab);
		}
	}

	/**
	 * Supplies zero-size placeholder views, so the tab host acts only as an indicator strip above
	 * the pager.
	 */
	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * Per-tab record. The fragment is filled in later by initialiseBookDescriptionFragment; the
	 * tag, class and arguments are kept as passed to the constructor.
	 */
	public class TabInfo {
		public Fragment fragment;
		private TextView tvTag;
		private String tag;
		private Class<?> clss;
		private Bundle args;

		public TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}

	/**
	 * Preferences file with one boolean per SKU, set once a book or collection has been handed to
	 * downloadBook.
	 */
	static final String BOUGHT_BOOKS = "ru.elrebex.booksaloud.shop.BOUGHT_BOOKS";

	/**
	 * The key is the SKU concatenated to an empty string, so a null SKU is stored under the key
	 * "null".
	 */
	public static void markBookAsBought(Context context, Book book) {
		SharedPreferences settings = context.getSharedPreferences(BOUGHT_BOOKS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("" + book.getSku(), true);

		// commit writes synchronously, so a wasBookBought call straight after this sees the new
		// value.
		editor.commit();
	}

	/**
	 * Returns false for any SKU never passed to markBookAsBought, using the same key form.
	 */
	public static boolean wasBookBought(Context context, Book book) {
		SharedPreferences settings = context.getSharedPreferences(BOUGHT_BOOKS, Context.MODE_PRIVATE);

		return settings.getBoolean("" + book.getSku(), false);
	}

	public Book getBook() {
		return mBook;
	}

	public int menuButtonId() {
		return R.id.side_menu_shop_button;
	}

	@Override
	protected String getSpinnerTitle() {
		return getResources().getString(R.string.shop_menu);
	}

	/**
	 * Three branches. A positive state means the book is already in the library: state 3 opens the
	 * book activity directly, and any other positive state goes to the library, as a go_to_lib
	 * result on tablets or a started LibraryActivity on phones. Otherwise, if the SKU is neither
	 * in the billing inventory nor marked in preferences and the price is not the free label, the
	 * purchase flow starts. In every remaining case the SKU is registered and the book downloaded.
	 */
	public void buyBook() {

		if (mBook.getState() > 0) {
			if (mBook.getState() == 3) {
				Intent intent = new Intent(this, LibraryBookActivityNew.class);
				LibraryFragment.markBookAsOpened(this, mBook);
				intent.putExtra("book", mBook);
				startActivity(intent);
			} else {
				if (getResources().getBoolean(R.bool.isTablet)) {
					Intent intent = new Intent();
					intent.putExtra("go_to_lib", true);
					setResult(RESULT_OK, intent);
				} else {
					startActivity(new Intent(this, LibraryActivity.class));
				}
			}
			// The broadcast and finish run for both the state-3 branch and the library branch.
			sendBroadcast(new Intent("did_go_to_lib"));
			finish();
		} else if (!mBoughtBooks.contains(mBook.getSku()) && !wasBookBought(getApplicationContext(), mBook)
				&& !"Бесплатно".equalsIgnoreCase(mBook.getPrice())) {
			// The dialog is dismissed by the purchase listener or by onResume when the billing
			// screen returns.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("Покупка книги...");
			mProgressDialog.show();

			// Any exception from launchPurchaseFlow is only logged; no download happens on this
			// path.
			try {
				mHelper.launchPurchaseFlow(
						this,
						mBook.getSku(),
						RC_REQUEST,
						mPurchaseFinishedListener,
						"");
				Log.i("RESTORE", "launchPurchaseFlow Book:" + mBook.getSku() + ", name: " + mBook.getTitle());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		} else {
			// Only inventory-owned books get the notice; free books and books marked in
			// preferences download silently.
			if (mBoughtBooks.contains(mBook.getSku())) {
				Toast.makeText(
						this,
						getResources().getString(R.string.book_allready_bought_but_not_downloaded),
						Toast.LENGTH_LONG).show();
			}
			new SkuUploaderTask(getApplicationContext(), mBook.getSku()).execute();
			downloadBook(mBook);
		}

	}

	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult ignores every other code.
	 */
	private static final int RC_REQUEST = 10001;
	// The helper object
	IabHelper mHelper;
	
	/**
	 * Shows the billing result. On success it reports a tracking event with the SKU and price, and
	 * dismisses the dialog only when the purchased SKU is mBook's. The download itself is started
	 * from onActivityResult, not here.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Callback for when a purchase is finished
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "LISTENER Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				Log.i(TAG, "LISTENER Result is failed!!!" + result.getMessage());
				Toast.makeText(ShopBookActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
				dismissProgress();
			} else {
				Log.i(TAG, "LISTENER Result is success!!!");

				Toast.makeText(ShopBookActivity.this, "Покупка удалась", Toast.LENGTH_LONG).show();

				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), mBook.getSku(), mBook.getPrice());

				if (purchase.getSku().equals(
						mBook.getSku())) {
					Log.i(TAG, "LISTENER Downloading book!!!");
					dismissProgress();
				}
			}
		}
	};

	/**
	 * Skips a null or hidden dialog. Any exception thrown by dismiss is logged rather than
	 * propagated.
	 */
	public void dismissProgress() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}		
	}

	/**
	 * Handles only RC_REQUEST. On RESULT_OK it logs the purchase events, requires productId in the
	 * purchase JSON, then registers the SKU and downloads the book. The other result codes are
	 * only logged, and code 3 also shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_REQUEST) {			
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");

			switch (resultCode) {
				case RESULT_OK:
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("Name", mBook.getTitle());
						params.put("Price", mBook.getPrice());
						
						FlurryAgent.logEvent(BOOK_PURCHASE_EVENT, params);			
						
						// The count already includes this visit, because onCreate incremented it.
						// A purchase on the first visit reads 1 and logs the extra event; on a
						// third visit the count is 3, only the "Number Of Views" event carries
						// "3".
						if (getNumberOfBookPreview(this, mBook.getSku()) == 1) {
							FlurryAgent.logEvent(BOUGHT_BOOK_AFTER_FIRST_PREVIEW_EVENT, params);
						} 
						params.put("Number Of Views", String.valueOf(getNumberOfBookPreview(this, mBook.getSku())));
						FlurryAgent.logEvent(FROM_WHAT_TIME_OF_BOOK_PREVIEW_IT_WAS_BOUGHT_EVENT, params);
						
						// Fails with JSONException when the purchase data has no product id
						new JSONObject(purchaseData).getString("productId");
						
						// Reached only when the JSON parsed and held productId. A JSONException
						// skips the SKU upload and the download alike.
						new SkuUploaderTask(getApplicationContext(), mBook.getSku()).execute();
						downloadBook(mBook);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					Log.i(TAG, "ACTIVITY RESULT: resultCode == RESULT_USER_CANCELED, " + data.getStringExtra("INAPP_PURCHASE_DATA"));
					break;
				case 3:
					Toast.makeText(this, R.string.billing_not_support, Toast.LENGTH_LONG).show();
					Log.i(TAG, "ACTIVITY RESULT: resultCode == RESULT_BILLING_UNAVAILABLE");
					break;
				
				case 4:
					Log.i(TAG, "ACTIVITY RESULT: resultCode == RESULT_ITEM_UNAVAILABLE = 4 - requested SKU is not available for purchase");
					break;
				case 5:
					Log.i(TAG, "ACTIVITY RESULT: resultCode == RESULT_DEVELOPER_ERROR = 5 - invalid arguments provided to the API");
					break;
				case 6:
					Log.i(TAG, "RESULT_ERROR = 6 - Fatal error during the API action");
					break;
				case 7:
					Log.i(TAG, "RESULT_ITEM_ALREADY_OWNED = 7 - Failure to purchase since item is already owned");
					break;
				case 8:
					Log.i(TAG, "RESULT_ITEM_NOT_OWNED = 8 - Failure to consume since item is not owned");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Public entry point that always allows navigation to the library once the download is
	 * recorded.
	 */
	public void downloadBook(Book cBook) {
		downloadBook(cBook, true);
	}

	/**
	 * A collection marks its own SKU as bought and recurses over its entries, passing false to all
	 * but the last. For entries A, B and C, A and B get false and C gets openLibrary, so only one
	 * entry can navigate or finish. An empty collection records the collection and nothing else. A
	 * single book updates the button labels, sets state 1 on its provider row, navigates if asked,
	 * then marks its SKU as bought.
	 */
	private void downloadBook(Book cBook, boolean openLibrary) {
		Log.i("RESTORE", "Download book " + cBook.toString() + " with SKU " + cBook.getSku());

		if (cBook.getType().equals("Collection")) {
			markBookAsBought(this, cBook);
			Book lastBook = null;
			for( Book elBook : cBook.getEntriesBooks() ){
				if (lastBook != null) {
					downloadBook(lastBook, false);
				}
				lastBook = elBook;
			}
			if (lastBook != null) {
				downloadBook(lastBook, openLibrary);
			}
		}else{
			TextView buyText = (TextView) findViewById(R.id.price_text);
			if (buyText != null) {
				buyText.setText("Открыть книгу");
			}
	
			if (price != null) {
				price.setText("Открыть книгу");
			}

			// Получаем информацию об книге (закачалась или нет)
			final Cursor cursor = getApplicationContext()
					.getContentResolver()
					.query(BooksContentProvider.CONTENT_URI,
							new String[] { "_id", "download_id", "state" },
							"sku = ?",
							new String[] { cBook.getSku() },
							null);

			// Reads the existing row for this SKU; state 1 with a positive download id is the
			// in-progress case noted below.
			if (cursor.moveToNext()) {
				long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("download_id"));
				int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				// Если книга закачивается:
				if (state == 1 && downloadId > 0) {
					cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			// Заносим покупку в базу.
			ContentValues cv = new ContentValues();
			// Writes state 1, the value the cursor check above reads as downloading, to the book's
			// own URI.
			cv.put("state", 1);
			getApplicationContext().getContentResolver().update(cBook.uri(), cv, null, null);

			// Tablets return go_to_lib to the caller instead of starting the library. Phones start
			// LibraryActivity and broadcast did_go_to_lib.
			if (openLibrary) {
				if (getResources().getBoolean(R.bool.isTablet)) {
					Intent intent = new Intent();
					intent.putExtra("go_to_lib", true);
					setResult(RESULT_OK, intent);
				} else {
					startActivity(new Intent(this, LibraryActivity.class));
					sendBroadcast(new Intent("did_go_to_lib"));
				}
				finish();
			}
			// finish() does not end this method, so the SKU is still marked as bought after
			// navigation.
			markBookAsBought(this, cBook);
		}
	}

	/**
	 * Phones are locked to portrait and tablets follow the sensor. mBook must be read from the
	 * intent before setBook, which builds the layout from it. Billing setup is asynchronous; until
	 * the inventory query returns, buyBook relies only on preferences to spot owned books. Each
	 * creation logs a preview event and increments the preview count for this SKU.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageDownloader = new ImageDownloader(this);
		mBook = getIntent().getParcelableExtra("book");

		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if(tabletSize){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setBook(mBook);
		initActionBar();
		initResponder(savedInstanceState);

		mBoughtBooks = new ArrayList<String>();

		// compute your public key and store it in base64EncodedPublicKey
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(ShopBookActivity.this, R.string.billing_not_support, Toast.LENGTH_LONG).show();
				} else if (mHelper != null) {
					// Checked again because this callback can arrive after onDestroy has cleared
					// mHelper.
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							if (mHelper != null) {
								if (!result.isFailure()) {
									if (result.isSuccess()) {
										// Every owned SKU is appended. The list is only ever
										// tested with contains, so repeated SKUs change nothing.
										if (!inventory.getAllPurchases().isEmpty()) {
											for (Purchase book : inventory.getAllPurchases()) {
												mBoughtBooks.add(book.getSku());
												Log.i(TAG, book.getSku());
											}
										} else {
											Log.i(TAG, "Inventory is empty");
										}
									}
								}
							}
						}
					});
				}
			}
		});
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("Name", mBook.getTitle());
		params.put("Price", mBook.getPrice());
		params.put("IsAlreadyPurchased", String.valueOf(wasBookBought(this, mBook)));
		FlurryAgent.logEvent(BOOK_PREVIEW_EVENT, params);			
		
		setNumberOfBookPreview(this, mBook.getSku());
	}	

	/**
	 * Shows a loading dialog when the book has no description yet. It shows the purchase dialog
	 * when the saved state carries "waiting". It adds the responder fragment under its tag only
	 * when no retained instance is found, so a configuration change reuses the old one. Nothing is
	 * committed when mBook is null.
	 */
	private void initResponder(Bundle savedInstanceState) {
		// Check to see if we have retained the worker fragment.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mBook != null) {

			if (mBook.getDescription() == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(getResources().getString(R.string.loading_book_data));
				mProgressDialog.show();
			} else {
				if (savedInstanceState != null && savedInstanceState.getBoolean("waiting")) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setCancelable(true);
					mProgressDialog.setMessage("Покупка книги...");
					mProgressDialog.show();
				}
			}

			// If the Fragment is non-null, then it is currently being
			// retained across a configuration change.
			ShopBookResponderFragment responder = (ShopBookResponderFragment) fm.findFragmentByTag("ShopBookResponder");
			if (responder == null) {
				responder = new ShopBookResponderFragment();
				ft.add(responder, "ShopBookResponder");
			}

			ft.commit();
		}
	}

	/**
	 * Fixed list of pages. The position indexes the list directly, and the count is its size.
	 */
	private class MainFragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.mFragments.get(position);
		}

		@Override
		public int getCount() {
			return this.mFragments.size();
		}
	}

	/**
	 * Home-as-up is what makes android.R.id.home reach onOptionsItemSelected.
	 */
	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_bt_shop);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setTitle(getResources().getString(R.string.shop_menu));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	/**
	 * Replaces the whole content view, so it must run before any findViewById on the collection
	 * layout.
	 */
	@SuppressLint("NewApi")
	public void setupCollectionLayout(Book collection) {

		setContentView(R.layout.n_shop_collection_layout);
		updateCollectionInfo(collection);
	}

	/**
	 * Each entry is wrapped in a one-element list because ShopBooksAdapter takes rows of books.
	 * The footer is added only while the list has none, so later calls from updateBook rebuild the
	 * adapter without stacking footers. Its buy button calls buyBook, which acts on mBook, the
	 * collection.
	 */
	private void updateCollectionInfo(Book collection) {
		List<List<Book>> bookWrapper = new ArrayList<List<Book>>();

		for (Book book : collection.getEntriesBooks()) {
			List<Book> temp = new ArrayList<Book>();
			temp.add(book);
			bookWrapper.add(temp);
		}

		mAdapter = new ShopBooksAdapter(this, bookWrapper, R.layout.top_row_layout);

		ListView listView = (ListView) findViewById(R.id.list_collection);
		if (listView.getFooterViewsCount() == 0) {
			View footer = getLayoutInflater().inflate(R.layout.shop_collection_footer, listView, false);

			TextView tvPrice = (TextView) footer.findViewById(R.id.tvDesPrice);
			tvPrice.setText(collection.getPrice());

			footer.findViewById(R.id.groupDesBuy).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyBook();
				}
			});

			listView.addFooterView(footer);
		}

		final List<List<Book>> bookWrapperCopy = bookWrapper;
		// Opens another ShopBookActivity for the tapped entry; the row position indexes the
		// wrapped list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				final Intent showBookIntent = new Intent(ShopBookActivity.this, ShopBookActivity.class);

				showBookIntent.putExtra("collection", false);
				showBookIntent.putExtra("book", bookWrapperCopy.get(position).get(0));

				startActivity(showBookIntent);
			}
		});

		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Order matters: the content view comes first, then the tab host, then the description
	 * fragment, which needs the tab entry. Tablets get buy_book_row_layout with its extra
	 * controls, and phones get top_row_layout. The free price label is shown as "$0".
	 */
	@SuppressLint("NewApi")
	public void setupBookLayout(Book book) {

		setContentView(R.layout.n_shop_book_layout);
		initialiseTabHost(null);
		initialiseBookDescriptionFragment();

		LinearLayout bookShelf = (LinearLayout) findViewById(R.id.bookShelf);
		bookShelf.removeAllViews();

		RelativeLayout bookLayout;

		if (getResources().getBoolean(R.bool.isTablet)) {
			bookLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.buy_book_row_layout, null, false);
			initLayoutElementsForTablet(bookLayout);
		} else {
			bookLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.top_row_layout, null, false);
		}

		TextView typeTextView = (TextView) bookLayout.findViewById(R.id.type_text_view);
		TextView titleTextView = (TextView) bookLayout.findViewById(R.id.title_text_view);
		TextView authorTextView = (TextView) bookLayout.findViewById(R.id.author_text_view);

		if (bookLayout.findViewById(R.id.cover_price1) != null) {
			TextView priceTextView = (TextView) bookLayout.findViewById(R.id.cover_price1);
			priceTextView.setText(book.getPrice().equals(
					"Бесплатно") ? "$0" : book.getPrice());
			priceTextView.setText(book.getPrice().equals(
					"Бесплатно") ? "$0" : book.getPrice());
		}

		titleTextView.setText(book.getTitle());
		authorTextView.setText(book.getAuthor());

		// setBook routes collections elsewhere, so on this path the type label is hidden.
		if (typeTextView != null) {
			if (book.getType().equals("Collection")) {
				typeTextView.setText("Сборник");
			} else {
				typeTextView.setVisibility(View.GONE);
			}
		}

		int pos = 1;
		if (pos < 0) {
			pos = 0;
		}

		// Only slot 1 is looked up. The loop hides every non-null cover other than the selected
		// one, and skips slot 0 as null.
		BookView[] covers = new BookView[2];
		covers[1] = (BookView) bookLayout.findViewById(R.id.audio_cover_1);

		for (int j = 0; j < covers.length; j++) {
			if (j != pos && covers[j] != null) {
				covers[j].setVisibility(View.GONE);
			}
		}

		BookView bookView = covers[pos];
		bookView.setImageDownloader(imageDownloader);
		bookView.setProgressBarVisible(false);
		bookView.setUnpackProgressVisibility(false);
		bookView.setBook(book);
		bookView.hidePriceTag();
		bookView.showPriceTag();

		bookShelf.addView(bookLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Reads mBook, not the row's book; onCreate sets mBook before the layout is built. Duration
	 * and size, with their icons, show only when non-empty. The play button's tag records its
	 * state: "PAUSE" means a tap should play, and "PLAY" means a tap should pause. A bought book's
	 * button opens the book activity directly; otherwise it calls buyBook.
	 */
	private void initLayoutElementsForTablet(View rootView) {

		if (rootView.findViewById(R.id.tvTime) != null) {
			if (mBook.getDuration() != null && !mBook.getDuration().equals("")) {
				((TextView) rootView.findViewById(R.id.tvTime)).setText(mBook.getDuration());
				rootView.findViewById(R.id.icon_clock).setVisibility(View.VISIBLE);
			}
			if (mBook.getBundleSize() != null && !mBook.getBundleSize().equals("")) {
				((TextView) rootView.findViewById(R.id.tvFileSize)).setText(mBook.getBundleSize());
				rootView.findViewById(R.id.icon_file).setVisibility(View.VISIBLE);
			}		
		}

		imvPlayPause = (ImageView) rootView.findViewById(R.id.imvDesPlaypause);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progress);

		if (player != null && player.isPlaying()) {
			imvPlayPause.setImageResource(R.drawable.ic_pause);
			imvPlayPause.setTag("PLAY");
		} else {
			imvPlayPause.setImageResource(R.drawable.ic_play);
			imvPlayPause.setTag("PAUSE");
		}

		imvPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag().toString().equals("PAUSE")) {
					// Playback starts only when the book has a non-empty audio link; otherwise the
					// button keeps its state.
					if (mBook != null && mBook.getAudioLink() != null && mBook.getAudioLink().length() > 0) {
						play();
						view.setTag("PLAY");
						((ImageView) view).setImageResource(R.drawable.ic_pause);
					}
				} else {
					if (player != null) {
						player.pause();
					}
					view.setTag("PAUSE");
					((ImageView) view).setImageResource(R.drawable.ic_play);
				}
			}
		});

		TextView tvDesBuy = (TextView) rootView.findViewById(R.id.tvDesBuy);
		TextView tvPrice = (TextView) rootView.findViewById(R.id.tvDesPrice);
		final View groupBuy = rootView.findViewById(R.id.groupDesBuy);

		if (wasBookBought(this, mBook)) {
			tvDesBuy.setText("ОТКРЫТЬ");
			tvPrice.setVisibility(View.GONE);
			groupBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), LibraryBookActivityNew.class);
					LibraryFragment.markBookAsOpened(getBaseContext(), mBook);
					intent.putExtra("book", mBook);
					startActivity(intent);
				}
			});
		} else {
			tvDesBuy.setText("КУПИТЬ");
			tvPrice.setText(mBook.getPrice());
			groupBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					buyBook();
				}
			});
		}
	}

	/**
	 * The image view and progress bar are set only by initLayoutElementsForTablet, and play()
	 * relies on both.
	 */
	private ImageView imvPlayPause;
	private ProgressBar progressbar;
	private MediaPlayer player;
	TextView price;

	/**
	 * Включает проигрывание Аудио задания на экране описания
	 * 
	 */
	public void play() {
		try {
			if (player != null) {
				player.start();
			} else {
				player = new MediaPlayer();
				player.setDataSource(mBook.getAudioLink());
				player.setLooping(false);
				imvPlayPause.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				player.prepareAsync();

				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaplayer) {
						mediaplayer.start();
						imvPlayPause.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					}
				});

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaplayer) {
						mediaplayer.release();
						player = null;
						imvPlayPause.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Picks the collection or the single-book layout by the book's type string.
	 */
	public void setBook(Book book) {
		if (book.getType().equals("Collection")) {
			setupCollectionLayout(book);
		} else {
			setupBookLayout(book);
		}
	}

	/**
	 * For a single book only the description is pushed into the fragment's web view, and mBook is
	 * kept. For a collection, mBook is replaced and the list is rebuilt.
	 */
	public void updateBook(Book book) {
		if (!book.getType().equals("Collection")) {
			if (book != null && book.getDescription() != null) {
				DescriptionFragment dF = (DescriptionFragment) mapTabInfo.get(TAB_INDICATORS[0]).fragment;
				if (dF != null) {
					dF.updateWebView(book.getDescription());
				}
			}
		} else {
			mBook = book;
			updateCollectionInfo(book);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases the player and clears mHelper so that late billing callbacks return early. A count
	 * of 1 means this was the first creation for the SKU, so the leave event fires.
	 */
	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}

		if (mHelper != null) {
			mHelper = null;
		}
		if( getNumberOfBookPreview(this, mBook.getSku()) == 1 ) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Name", mBook.getTitle());
			params.put("Price", mBook.getPrice());
			params.put("Number Of Views", String.valueOf(1));
			
			FlurryAgent.logEvent(FIRST_BOOK_PREVIEW_BUT_DIDNT_BOUGHT_EVENT, params);			
		}
		
		super.onDestroy();
	}

	/**
	 * Dismisses any dialog still shown, for example after returning from the billing screen.
	 */
	@Override
	protected void onResume() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onResume();
	}

	/**
	 * hide keeps the dialog object, so the next onResume can still dismiss it.
	 */
	public void didFailedLoadBookData() {
		if (mProgressDialog != null)
			mProgressDialog.hide();

	}

	/**
	 * Reads the stored count, missing as 0, and writes it back plus one. The first view goes 0 to
	 * 1 and the second goes 1 to 2.
	 */
	public static void setNumberOfBookPreview(Context context, String bookSku) {
		SharedPreferences settings = context.getSharedPreferences(BOOK_PREVIEW_COUNT_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		getNumberOfBookPreview(context, bookSku);
		
		editor.putInt(bookSku, getNumberOfBookPreview(context, bookSku) + 1);

		editor.commit();
	}

	/**
	 * Returns 0 for a SKU that was never previewed.
	 */
	public static int getNumberOfBookPreview(Context context, String bookSku) {
		SharedPreferences settings = context.getSharedPreferences(BOOK_PREVIEW_COUNT_PREF, MODE_PRIVATE);

		return settings.getInt(bookSku, 0);
	}	
	
}
