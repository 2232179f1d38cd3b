/*
 * Fetches the shop's book list through RESTService, parses the JSON "items" array into Book
 * objects on a background thread, and fills the host activity's ShopBooksAdapter with filtered
 * books grouped into rows. startLoadingBooks sends the request, and onRESTResult hands the body to
 * getBooksFromJson. That method's AsyncDbFiller parses under a class-wide lock and posts
 * onPostExecute to the main thread, which stores allBooks and runs a callback that calls setBooks
 * and broadcasts LoadCommand. loadReceiver, registered from onCreateView until onDestroyView,
 * passes that broadcast on to the host activity or to didFailedLoadBooks. When no url is set, the
 * storefront response is cached in the private file "shop_json", and setBooks replays that file
 * while the list is empty.
 */
package ru.elrebex.booksaloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.TabletMainActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.adapters.FilterMenuAdapter;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

@SuppressLint("ValidFragment")
public class ShopListResponderFragment extends RESTResponderFragment {

	/**
	 * Action of the broadcast sent after a parse finishes; loadReceiver receives it through the
	 * host activity.
	 */
	static final String LoadCommand = "ru.elrebex.booksaloud.fragment.RESTResponderFragment.DID_LOAD";

	private static String TAG = ShopListResponderFragment.class.getName();
	private static int MAX_BOOKS_IN_ROW = 3;
	private static int MAX_BOOKS_IN_ROW_LAND = 4;
	/**
	 * Static, so a load started by one instance is seen by every instance; only onRESTResult
	 * clears it.
	 */
	static boolean isLoading = false;
	
	/**
	 * Stays null until a parse yields at least one book, and onPostExecute never replaces it with
	 * an empty list, so the last non-empty list survives an empty or failed response.
	 */
	private List<Book> allBooks;
	Context appContext;
	String url;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	

	
	public ShopListResponderFragment() {
		
	}

	/**
	 * Keeps only the application context; onActivityCreated overwrites it from the attached
	 * activity anyway.
	 */
	public ShopListResponderFragment(Context applicationContext, String url) {
		this.appContext = applicationContext.getApplicationContext();
		this.url = url;
	}
	
	/**
	 * Set by startLoadingBooks; onPostExecute checks it to send the network request after a cache
	 * replay that ran before any request.
	 */
	boolean didLoadBooks;
	
	public boolean isLoading(){
		return isLoading;
	}
	
	/**
	 * Any failure is swallowed and the books parsed so far are returned: a null string, a
	 * top-level value that is not an object, a missing "items" key or a bad item.
	 */
	public  static ArrayList<Book> getShopBooks(String jsonStr) {
		ArrayList<Book> result = new ArrayList<Book>();
		try {
			
			JSONObject obj = (JSONObject)new JSONTokener(jsonStr.toString()).nextValue();
			JSONArray books = obj.getJSONArray("items");
			Runtime.getRuntime().gc();
			Log.e("SHOP LISST RESSPONSE", books.toString());
			for (int i = 0; i < books.length(); i++) {
				Book book = new Book(books.getJSONObject(i));

				result.add(book);
			}
		} catch (Throwable e) {
		}
		return result;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Single mode forces one book per row, and the current list is regrouped at once.
	 */
	public void setSingleItemMode(boolean singleItemMode){
		this.singleMode = singleItemMode;
		setBooks();
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.url = sourceUrl;
	}

	/**
	 * The no-argument constructor leaves appContext null, so it is set here before setBooks and
	 * startLoadingBooks need it; with no url, loading is left to setBooks' empty-list path.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.appContext = this.getActivity().getApplicationContext();
		setBooks();
		if (url != null)
			startLoadingBooks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on the activity here and unregistered in onDestroyView, so broadcasts are
		// handled only while the view exists.
		this.getActivity().registerReceiver(loadReceiver,new IntentFilter(LoadCommand));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		if(this.getActivity()!=null)
			this.getActivity().unregisterReceiver(loadReceiver);
		super.onDestroyView();
	}

	BroadcastReceiver loadReceiver = new BroadcastReceiver(){
		// Error broadcasts go to didFailedLoadBooks. A success is passed to the host's
		// didFinishLoadBooks unless the list is empty while a load is still pending. Any host that
		// is not a TabletMainActivity is cast to ShopActivity.
		public void onReceive(Context context, Intent intent){
			if(intent.getBooleanExtra("error", false)){
					Log.i("loadReceiver", "loadReceiver did get error");
					if(ShopListResponderFragment.this.getActivity()!=null)
						didFailedLoadBooks();
			}else{
				if(ShopListResponderFragment.this.getActivity()!=null){
					if(ShopListResponderFragment.this.getBooksCount()==0 &&  isLoading){
						
					}else{
						if(ShopListResponderFragment.this.getActivity() instanceof TabletMainActivity)
							((TabletMainActivity)ShopListResponderFragment.this.getActivity()).didFinishLoadBooks();
						else{
							((ShopActivity)ShopListResponderFragment.this.getActivity()).didFinishLoadBooks();
						}
					}
				}
			}
		}
	};

	public int getBooksCount(){
		return (allBooks==null)? 0 : allBooks.size();
	}
	
	/**
	 * Slot 0 counts every book; slot 1 + i counts books whose type is at index i in
	 * Book.BookTypesList.
	 */
	int filterTypesCounts[] = new int[5];
	/**
	 * Example: a book whose type is entry 1 of BookTypesList increments slots 2 and 0; an unknown
	 * or null type increments only slot 0.
	 */
	void evalBookFilterCounter(Book book){
		if(filterTypesCounts==null || book == null)
			return;
		String bookType = book.getType();
		if(bookType == null) bookType = "";
		if(bookType!=null){
			int typeInd = Book.BookTypesList.indexOf(bookType);
			if(typeInd >= 0)
				filterTypesCounts[1 + typeInd] ++;
		}
		filterTypesCounts[0] ++;
	}
	
	/**
	 * A book passes when its type equals typeFilter (if set) and its lowercased title or author
	 * contains matchString (if set); searchBooks has already lowercased matchString. A null title,
	 * author or type counts as an empty string.
	 */
	boolean isBookMatched(Book book){
		if(this.matchString==null && this.typeFilter == null)		
			return true;
		boolean result = true;
		String title = book.getTitle();
		title = title == null? "" : title ;
		
		String author = book.getAuthor();
		author = author == null? "" : author;
		
		String type = book.getType();
		type = type == null? "" : type;
		
		// books of the first type are shown under the filter of the second type
		if(this.typeFilter!=null && type.equals(Book.BookTypes[0]) && typeFilter.equals(Book.BookTypes[1]))
			return true;
		if(this.typeFilter!=null){
			result = type.equals(this.typeFilter);
		}
		if(result && this.matchString!=null){
			if(!title.toLowerCase().contains(matchString) && !author.toLowerCase().contains(matchString)){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Filter state read by setBooks and isBookMatched, and written by searchBooks and
	 * setSingleItemMode.
	 */
	boolean singleMode = false;
	String matchString = null;
	String typeFilter = null;
	/**
	 * The type filter is stored in every case. A non-empty match is lowercased and requested from
	 * the search endpoint, URL-encoded. An empty string clears the match and requests the
	 * storefront. A null match clears it and only regroups the current list, and only when a type
	 * is given.
	 */
	public void searchBooks(String match, String type){
		typeFilter = type;
		if(match!=null && !match.equals("")){
			this.matchString = match.toLowerCase();
			url = "http://www.audioshop.example/api/android//search/audiobooks.json?q=" + Uri.encode(matchString);
			startLoadingBooks();
		}else if(match!=null && match.equals("")){
			this.matchString = null;
			url = "http://www.audioshop.example/api/android//storefront.json";
			startLoadingBooks();
		}else{
			this.matchString = null;
			if(type!=null){
				setBooks();
			}
		}
	}
	
	/**
	 * With no books, this clears the adapter, resets the counters, triggers loading through
	 * performActionOnEmptyLibraryOccurred and, when url is null, replays the cached storefront
	 * JSON. Otherwise it filters allBooks and groups them into rows.
	 */
	private void setBooks(){
		Log.i("BOOK LIST", "setBooks");
		Activity activity = getActivity();
		if(activity==null)
			return;
		boolean isTabletMode = getActivity().getResources().getBoolean(R.bool.isTablet);
		// Any failure in the body, such as a host of an unexpected type, is printed and ignored.
		try{
			// Row width is 3 in portrait and 4 in landscape, or 1 in single mode.
			int maxbooksinrow=0;
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				maxbooksinrow = ShopListResponderFragment.MAX_BOOKS_IN_ROW;
			}else{
				maxbooksinrow = ShopListResponderFragment.MAX_BOOKS_IN_ROW_LAND;
			}
			if(singleMode)
				maxbooksinrow = 1;
			if(this.getBooksCount()==0){
				ArrayList<Book> books = new ArrayList<Book>();
				filterTypesCounts = new int[4];
				List<List<Book>> bookBatch = new ArrayList<List<Book>>();
				List<Book> batch =new ArrayList<Book>();
				ShopBooksAdapter arrayAdapter;
				// On tablets the adapter comes from the shop fragment, cast to ShopFragment.
				if(activity instanceof TabletMainActivity){
					Fragment fragment = ((TabletMainActivity)getActivity()).getShopFragment();
					arrayAdapter = ((ShopFragment)fragment).getAdapter();
				}
				else{
					arrayAdapter = ((ShopActivity)activity).getArrayAdapter();					
				}
				arrayAdapter.clear();
				// bookBatch is always empty here, so this only leaves the adapter cleared.
				for(List<Book> b: bookBatch)
					arrayAdapter.add(b);
				arrayAdapter.notifyDataSetChanged();
				this.allBooks = books;
				if(activity instanceof ShopActivity){
					FilterMenuAdapter spinnerAdapter = ((BaseActivity)getActivity()).getSpinnerAdapter();
					spinnerAdapter.setFiltersCounts(filterTypesCounts);
				}
				performActionOnEmptyLibraryOccurred();
				// With no custom url, the saved storefront response is shown while the network
				// request runs; a missing file throws, and the exception is only printed.
				if(url==null){
					try{
						StringBuffer jsonStr = new StringBuffer();
						FileInputStream input = appContext.openFileInput("shop_json");
						// Reads in chunks of up to 128 KB until read returns no bytes.
						byte[] data = new byte[128 * 1024];
						while(true){
							int numBytesRead = input.read(data);
							if (numBytesRead > 0) {
								jsonStr.append(new String(data, 0, numBytesRead));
							}else{
								break;
							}
						}
						input.close();
								
						// The callback regroups and broadcasts only when the cache yielded books;
						// an empty cache leaves both the list and the receiver untouched.
						this.getBooksFromJson(jsonStr.toString(), new Runnable(){
							public void run(){
								if(ShopListResponderFragment.this.getBooksCount()!=0){
									ShopListResponderFragment.this.setBooks();
									ShopListResponderFragment.this.appContext.sendBroadcast(new Intent(ShopListResponderFragment.LoadCommand));
								}
								}
							});
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
				// The rest happens later in the asynchronous callback.
				return;
			}else{
				// count counts matched books only, so with 7 matches in portrait the rows hold 3,
				// 3 and 1. The type counters include filtered-out books, because
				// evalBookFilterCounter runs before the match test.
				int count = 0;
				filterTypesCounts = new int[5];
				List<List<Book>> bookBatch = new ArrayList<List<Book>>();
				List<Book> batch =new ArrayList<Book>();
				for(Book book: allBooks){
					
					this.evalBookFilterCounter(book);
					if (!isBookMatched(book ))
						continue;
					batch.add(book);
					count++;
					if(count%maxbooksinrow==0 ){
						bookBatch.add(batch);
						batch=new ArrayList<Book>();
					}
				}
				// Adds the last, partly filled row.
				if(batch.size()>0)
					bookBatch.add(batch);
				ShopBooksAdapter arrayAdapter;
				// On tablets this path takes the activity's adapter, while the empty-list path
				// takes the shop fragment's.
				if(activity instanceof TabletMainActivity)
					arrayAdapter = ((TabletMainActivity)getActivity()).getArrayAdapter();
				else
					arrayAdapter = ((ShopActivity)activity).getArrayAdapter();					
				arrayAdapter.clear();
				for(List<Book> b: bookBatch)
					arrayAdapter.add(b);
				arrayAdapter.notifyDataSetChanged();
				FilterMenuAdapter spinnerAdapter = ((BaseActivity)getActivity()).getSpinnerAdapter();
				spinnerAdapter.setFiltersCounts(this.filterTypesCounts);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The responder found by tag may be this instance or another one; the progress indicator is
	 * shown whenever the content fragment exists, whatever the intent extras say.
	 */
	public void performActionOnEmptyLibraryOccurred(){
		Activity activity = getActivity();
		if(!activity.getIntent().getBooleanExtra("fromlibrary", false) && !activity.getIntent().getBooleanExtra("fromcategories", false)){
			// если это не категория и это не загруженные книги
			// то если фрагмент с адаптером  пустой, запускаем загрузку списка + отображаем гифку
			ShopListResponderFragment responder = (ShopListResponderFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RESTResponder");
			if(responder!=null){
				responder.startLoadingBooks();
			}
		}
		UndividedListFragment list = (UndividedListFragment)(this.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_content));
		if(list!=null){
			list.showProgress();
		}
	}
	
	/**
	 * The request is skipped only when url is null and a load is pending; with a url set, every
	 * call sends a new request. Replies come back through getResultReceiver to onRESTResult, and
	 * setting didLoadBooks stops onPostExecute from starting another load.
	 */
	public void startLoadingBooks(){
		Log.i("BOOK LIST", "startLoadingBooks");
		if(url==null && this.isLoading)
			return;
		isLoading = true;
		didLoadBooks = true;
		Intent intent = new Intent(appContext, RESTService.class);
		if(url!=null){
			intent.setData(Uri.parse(url));
			Log.i("Search", url);
		}
		else
			intent.setData(Uri.parse("http://www.audioshop.example/api/android//storefront.json"));
		// Add params as extras (i.e. arguments) to the
		// RESTService intent.
		Bundle params = new Bundle();
		// The params bundle is sent empty.
		intent.putExtra(RESTService.EXTRA_PARAMS, params);

		// A ResultReceiver allows us to receive asynchronous responses from the
		// RESTService.
		intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());

		// Finally, we start the service by passing the service intent which has
		// our various "extras" attached.
		appContext.startService(intent);
	}

	@Override
	public void onRESTResult(int code, final String result) {

		// See if we got an HTTP 200 result (i.e. success!).
		if (code == 200 && result!=null) {

				Log.i("Search", result);
				getBooksFromJson(result, new Runnable(){
					public void run(){
						ShopListResponderFragment.isLoading = false;
						if(ShopListResponderFragment.this.getBooksCount()!=0)
							ShopListResponderFragment.this.setBooks();
						ShopListResponderFragment.this.appContext.sendBroadcast(new Intent(ShopListResponderFragment.LoadCommand));
					}
				});

		} else {
			// Request failed.
			isLoading = false;
			if(this.getActivity()!=null){
				if(result==null)
					Log.i("SHOP_BOOKS_LOADING_ERROR", "onRESTResult null result");
				else
					Log.i("SHOP_BOOKS_LOADING_ERROR", "onRESTResult http code: "+code);
				didFailedLoadBooks();
			}
		}
	}
	
	/**
	 * With books already present, this only hides the progress indicator. With none, outside
	 * categories and with a readable file list, it shows the toast and opens the sliding menu only
	 * when there is no "shop_json" cache, then returns without hiding progress. Otherwise it shows
	 * the toast and finishes the activity when it was opened from categories.
	 */
	public void didFailedLoadBooks(){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ShopListResponderFragment responder = (ShopListResponderFragment)fm
				.findFragmentByTag("RESTResponder");
		if(responder.getBooksCount()==0){
			//там подгружаются кеш книги, и не показываем ошибку
			String[] files = getActivity().fileList();
			if(!getActivity().getIntent().getBooleanExtra("fromcategories", false) && responder.getBooksCount()==0 && files!=null){
				if(!Arrays.asList(files).contains("shop_json")){
					Toast.makeText(getActivity(),
							getResources().getString(R.string.failed_to_load_books), Toast.LENGTH_SHORT).show();
					if(getActivity() instanceof BaseActivity)
						((BaseActivity)getActivity()).showSlidingMenu(true);
				}
				return;
			}
			Toast.makeText(getActivity(),
					getResources().getString(R.string.failed_to_load_books), Toast.LENGTH_SHORT).show();
			if(getActivity().getIntent().getBooleanExtra("fromcategories", false)){
				getActivity().finish();
				return;
			}
		}
		UndividedListFragment list = (UndividedListFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_content));
		if(list!=null){
			list.hideProgress();
		}
	}
	
	/**
	 * The daemon thread does not keep the process alive; fr runs later on the main thread.
	 */
	private void getBooksFromJson(String jsonStr, final Runnable fr) {
		AsyncDbFiller filler = new AsyncDbFiller(jsonStr, fr);
		Thread t =new Thread(filler);
		t.setDaemon(true);
		t.start();
	}
	
	
	/**
	 * Works like a background task: doInBackground runs on the worker thread, then onPostExecute
	 * is posted to the main looper.
	 */
	private class AsyncDbFiller implements Runnable{
		Runnable finishListener;
		String jsonStr;
		public AsyncDbFiller(String jsonStr, Runnable finishListener) {
			this.jsonStr = jsonStr;
			this.finishListener = finishListener;
		}
		
		public void run(){
			final List<Book> books = doInBackground();
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				public void run(){
					onPostExecute(books);
				}
			});
		}

		protected List<Book> doInBackground() {
			// Locking on the class object serializes parsing and cache writes across all
			// instances, so two responses never write "shop_json" at the same time.
			synchronized (ShopListResponderFragment.class) {
				
				ArrayList<Book> newbooks = new ArrayList<Book>();
				try {
					int maxbooksinrow=0;
					if(appContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
						maxbooksinrow = ShopListResponderFragment.MAX_BOOKS_IN_ROW;
					}else{
						maxbooksinrow = ShopListResponderFragment.MAX_BOOKS_IN_ROW_LAND;
					}
					if(singleMode)
						maxbooksinrow = 1;
					JSONObject obj = (JSONObject)new JSONTokener(jsonStr).nextValue();
					JSONArray books = obj.getJSONArray("items");
					
					// Only a non-empty storefront response (url null) is cached; search results
					// are not.
					if(books.length()!=0 && url==null){
						// сохранить в файл
						FileOutputStream outputStream;
						outputStream = appContext.openFileOutput("shop_json", Context.MODE_PRIVATE);
						outputStream.write(jsonStr.getBytes());
						outputStream.close();
					}
					// Dropping the raw text before building books lets it be garbage-collected
					// sooner.
					jsonStr = null;
					Runtime.getRuntime().gc();
					Log.i( TAG, "total books: "+books.length());

					if (appContext == null)	
						return new ArrayList<Book>();
					for (int i = 0; i < books.length(); i++) {
						Book book = new Book(books.getJSONObject(i));
						newbooks.add(book);
					}
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse JSON.", e);
				} catch(IllegalStateException ee){
					ee.printStackTrace();
				}catch (Throwable e) {
					e.printStackTrace();
				}
				return newbooks;
			}
		}

		/**
		 * A null or empty result keeps the previous allBooks. The callback runs before the
		 * follow-up check, so a cache replay shows its books first and then starts the network
		 * load if no request was ever sent.
		 */
		protected void onPostExecute(List<Book> lists) {
			if(lists!=null && lists.size() > 0){
				allBooks = lists;
			}
			if(finishListener!=null)
				finishListener.run();
			if(!didLoadBooks){
				startLoadingBooks();
			}
		}
	}

	/**
	 * Upserts the book keyed by sku and book_type. If a row exists, its id is copied to the book
	 * and the row is updated at CONTENT_URI/id. Otherwise a row is inserted with product_id and
	 * state 0, and the book's id is taken from the last path segment of the returned URI.
	 */
	public static Book insertBook(Book book, Context appContext) {
		Cursor cursor = appContext.getApplicationContext().getContentResolver()
				.query(BooksContentProvider.CONTENT_URI,
						new String[] { "_id" },
						"sku = ? and book_type = ? ",
						new String[] { book.getSku(), book.getType() }, null);
		int id = 0;
		// If several rows match, only the first one's id is used.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			book.setId(id);
		}
		if (cursor != null)
			cursor.close();
		ContentValues values = new ContentValues();
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("price", book.getPrice());
		values.put("book_type", book.getType());
		values.put("ipad_cover", book.getIpadCover());
		values.put("ipad_preview", book.getIpadPreview());
		values.put("ipad_cover2x", book.getIpadCoverRetina());
		values.put("iphone_cover", book.getIphoneCover());
		values.put("iphone_cover2x", book.getIphoneCoverRetina());
		values.put("bundle_size", book.getBundleSize());
		values.put("duration", book.getDuration());
		// A null sku is left out of the stored values.
		if (book.getSku() != null) {
			values.put("sku", book.getSku());
		}
		if (id == 0) {
			values.put("product_id", Integer.valueOf(book.getProductId()));
			values.put("state", Integer.valueOf(0));
			Uri newUri = appContext.getApplicationContext()
					.getContentResolver()
					.insert(BooksContentProvider.CONTENT_URI, values);
			book.setId(Integer.parseInt(newUri.getLastPathSegment()));

		} else {
			appContext.getApplicationContext().getContentResolver()
					.update(Uri.parse(BooksContentProvider.CONTENT_URI + "/" + id), values, null, null);
		}

		return book;
	}
	
}
