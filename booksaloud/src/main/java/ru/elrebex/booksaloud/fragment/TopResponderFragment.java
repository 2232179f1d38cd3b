/*
 * Fetches the top-books list through RESTService and shows it in the activity's book adapter,
 * filtered by a search string and a book type. loadData starts the request and onRESTResult
 * receives the reply. A successful reply is parsed on a daemon thread and handed back to the main
 * looper, which stores it in the shared static allBooks. setBooks rebuilds the adapter rows from
 * allBooks and fills in the per-type counts for the filter spinner; it runs on creation, on each
 * search and after every parse.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.top.TopActivity;
import ru.elrebex.booksaloud.adapters.FilterMenuAdapter;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

public class TopResponderFragment extends RESTResponderFragment {

	/**
	 * Used as the log tag for the total-books message.
	 */
	private static String TAG = TopResponderFragment.class.getName();

	/**
	 * Books per adapter row; setBooks and doInBackground both pick this or the landscape value by
	 * orientation.
	 */
	private static int MAX_BOOKS_IN_ROW = 1;
	private static int MAX_BOOKS_IN_ROW_LAND = 1;
	/**
	 * Static, so the last loaded list outlives this fragment and is shown straight away by the
	 * next instance before the new request returns.
	 */
	private static List<Book> allBooks;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setBooks();
		loadData();
	}

	String matchString = null;
	String typeFilter = null;
	/**
	 * Slot 0 counts every book seen and slot i+1 counts books whose type sits at index i of
	 * Book.BookTypesList; setBooks replaces the array before each pass.
	 */
	int[] filterTypesCounts = new int[4];

	/**
	 * A type that is not in BookTypesList, including a missing type read as "", adds only to the
	 * total in slot 0.
	 */
	void evalBookFilterCounter(Book book) {
		if (filterTypesCounts != null && book != null) {
			String type = book.getType();
			if (type == null)
				type = "";
			if (type != null) {
				int typeInd = Book.BookTypesList.indexOf(type);
				if (typeInd >= 0)
					filterTypesCounts[typeInd + 1]++;
			}
			filterTypesCounts[0]++;
		}

	}

	/**
	 * Both filters must pass when set: the type must equal typeFilter exactly and
	 * case-sensitively, while matchString, already lowercased, may appear anywhere in the
	 * lowercased title or author.
	 */
	boolean isBookMatched(Book book) {
		if (matchString != null || typeFilter != null) {
			String name = book.getTitle();
			if (name == null)
				name = "";
			String author = book.getAuthor();
			if (author == null)
				author = "";
			String type = book.getType();
			if (type == null)
				type = "";
			if (typeFilter == null || type.equals(typeFilter))
				if (matchString == null || name.toLowerCase().contains(matchString) || author.toLowerCase().contains(matchString))
					return true;

			return false;
		}
		return true;
	}

	/**
	 * Stores the new filters and redraws at once from the cached books without a new request; a
	 * null argument switches that filter off.
	 */
	public void searchBooks(String match, String filter) {
		typeFilter = filter;

		if (match != null)
			matchString = match.toLowerCase();
		else
			matchString = null;

		setBooks();

	}

	/**
	 * Returns without a request when there is no activity; the reply arrives later through
	 * onRESTResult.
	 */
	void loadData() {
		TopActivity activity = (TopActivity) getActivity();
		if (activity == null)
			return;
		final Intent intent = new Intent(activity, RESTService.class);
		intent.setData(Uri.parse("http://www.books.example/api/android//top.json"));
		Bundle params = new Bundle();
		intent.putExtra(RESTService.EXTRA_PARAMS, params);
		intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());
		activity.startService(intent);

		// The activity is told loading began only when nothing is cached to show meanwhile.
		if (allBooks == null || allBooks.size() == 0) {
			activity.didStartLoadTopWithEmpty();
		}
	}

	private void setBooks() {
		Runtime.getRuntime().gc();
		TopActivity activity = ((TopActivity) getActivity());
		if (activity == null)
			return;
		// Rows are built in groups of max books; with max 1 and three matching books, books1 ends
		// up holding three one-book rows.
		int max = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? MAX_BOOKS_IN_ROW : MAX_BOOKS_IN_ROW_LAND);
		try {
			final ShopBooksAdapter mArrayAdapter = activity.getArrayAdapter();
			// Counts are reset here because evalBookFilterCounter runs for every cached book,
			// matched or not.
			filterTypesCounts = new int[4];
			List<List<Book>> books1 = new ArrayList<List<Book>>();
			List<Book> subbooks = new ArrayList<Book>();
			if (allBooks != null && allBooks.size() != 0) {
				((TopActivity) getActivity()).didStopLoadTop();
				for (Book book : allBooks) {
					evalBookFilterCounter(book);
					if (isBookMatched(book)) {
						subbooks.add(book);
						if (subbooks.size() >= max) {
							books1.add(subbooks);
							subbooks = new ArrayList<Book>();
						}
					}
				}
				// Keeps a last row that holds fewer than max books.
				if (subbooks.size() > 0)
					books1.add(subbooks);
			}

			// dirty hack

			if (books1.size() < 8) {
				// When fewer than 8 rows exist, six empty rows are appended; in the three-row
				// example the adapter receives nine rows.
				books1.add(new ArrayList<Book>());
				books1.add(new ArrayList<Book>());
				books1.add(new ArrayList<Book>());
				books1.add(new ArrayList<Book>());
				books1.add(new ArrayList<Book>());
				books1.add(new ArrayList<Book>());
			}
			mArrayAdapter.clear();
			for (List<Book> booksRow : books1) {
				mArrayAdapter.add(booksRow);
			}
			mArrayAdapter.notifyDataSetChanged();
			// The counts go to the filter menu only when the activity has a spinner with a
			// FilterMenuAdapter.
			if (((BaseActivity) getActivity()).getFilterSpinner() != null) {
				FilterMenuAdapter filterAdapter = (FilterMenuAdapter) ((BaseActivity) getActivity()).getFilterSpinner().getAdapter();
				if (filterAdapter != null)
					filterAdapter.setFiltersCounts(filterTypesCounts);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Runtime.getRuntime().gc();
		}
	}

	@Override
	public void onRESTResult(int code, String result) {

		if (code == 200 && result != null) {
			getBooksFromJson(result);
		} else {
			// On failure with books already cached the old list stays on screen and nothing is
			// shown; only an empty cache brings the toast, opens the sliding menu and hides the
			// grid's progress.
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null)
				if (allBooks == null || allBooks.size() == 0) {
					Toast.makeText(activity, R.string.failed_to_load_books, Toast.LENGTH_SHORT).show();
					activity.showSlidingMenu(true);
					FragmentManager fm = activity.getSupportFragmentManager();
					if (fm != null) {
						UndividedListFragment begGrid = (UndividedListFragment) fm.findFragmentById(R.id.fragment_content);
						if (begGrid != null)
							begGrid.hideProgress();
					}
				}

		}
	}

	// no blocking calls on main thread
	private void getBooksFromJson(String jsonStr) {
		AsyncDbFiller filler = new AsyncDbFiller(jsonStr);
		Thread thr = new Thread(filler);
		thr.setDaemon(true);
		thr.start();

	}

	/**
	 * Runs doInBackground on its own thread, then onPostExecute on the main thread.
	 */
	private class AsyncDbFiller implements Runnable {

		String jsonStr;

		public AsyncDbFiller(String jsonStr) {
			this.jsonStr = jsonStr;
		}

		/**
		 * Invoked in a separate thread.
		 */
		public void run() {
			final List<Book> res = doInBackground(jsonStr);
			// The handler is bound to the main looper, so onPostExecute and its adapter updates
			// run on the UI thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				public void run() {
					onPostExecute(res);
				}
			});
		}

		/**
		 * Parses the top books JSON, skipping collections.
		 */
		protected List<Book> doInBackground(String... content) {
			List<Book> books = new ArrayList<Book>();
			try {
				int max = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? MAX_BOOKS_IN_ROW : MAX_BOOKS_IN_ROW_LAND);
				Log.i("AsyncDbFiller", content[0]);
				JSONTokener tokener = new JSONTokener(content[0]);
				JSONObject booksJson = (JSONObject) tokener.nextValue();
				content = null;
				tokener = null;
				Runtime.getRuntime().gc();
				// Books are read from the "items" array of the top-level object.
				JSONArray array = booksJson.getJSONArray("items");
				booksJson = null;
				Runtime.getRuntime().gc();
				Log.i(TAG, "total books: " + array.length());

				// no activity: return an empty list
				Activity act = getActivity();
				// Without an activity the parse is skipped and an empty list is returned.
				if (act != null) {

					for (int i = 0; i < array.length(); i++) {
						Log.e("TOP RESSPONSE", array.toString());
						Book book = new Book(array.getJSONObject(i));
						// Items whose type is "collection" in any letter case are dropped.
						if (!book.getType().equalsIgnoreCase("collection"))
							books.add(book);
					}
				} else
					books = new ArrayList<Book>();
			} catch (Throwable ee) {
				// Any failure is only logged, and the books parsed before it are still returned.
				ee.printStackTrace();
			}

			return books;
		}

		protected void onPostExecute(List<Book> result) {
			if (getActivity() != null)
				((TopActivity) getActivity()).didStopLoadTop();
			// An empty result leaves the previous allBooks in place, and setBooks then redraws
			// from whatever is cached.
			if (result != null && result.size() != 0)
				allBooks = result;
			setBooks();

		}
	}
}
