/*
 * Fetches a news feed through RESTService, parses it on a background thread into string maps and
 * shows them in NewsActivity's adapter. onActivityCreated first fills the list from the static
 * news cache, then loadData starts the service. onRESTResult hands a successful body to a daemon
 * thread, which parses it and posts the list back to the main looper. There onPostExecute replaces
 * the cache only with a non-empty list and refreshes the adapter. A failed load with nothing
 * cached shows an error toast, opens the side menu and stops the list's progress indicator.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.news.NewsActivity;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

public class NewsResponderFragment extends RESTResponderFragment {
	private static String TAG = CategoriesResponderFragment.class.getName();
	
	/**
	 * Static, so it outlives fragment recreation and is shared by every instance; it is only
	 * replaced by a non-empty parse result.
	 */
	private static List<Dictionary<String, String>> news;
	
	String matchString = null;
	String typeFilter = null;
    /**
     * Slot 0 counts all books; slot pos+1 counts books whose type is at index pos in
     * Book.BookTypesList, so the array has room for indices 0 to 2.
     */
    int filterTypesCounts[] = new int[4];
    
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCategories();
        loadData();
    }
    
    void evalBookFilterCounter(Book book) {
        if ((filterTypesCounts == null) || (book==null))
            return;
        String bookType = book.getType();
        // A missing type becomes the empty string and is counted per type only if that string is
        // in BookTypesList; slot 0 is incremented either way. For example, a type at index 1
        // raises slots 2 and 0.
        if (bookType == null)
            bookType = "";
        if (bookType!=null) {
            int pos = Book.BookTypesList.indexOf(bookType);
            if (pos>=0){
                filterTypesCounts[pos+1]++;
            }
        }
        filterTypesCounts[0]++;
    }

    boolean isBookMatched(Book book) {
        return true;
    }
	
	public void searchBooks(String matchString, String typeFilter) {
        // The query is stored lowercased, and the list is then rebuilt from the cached news.
        this.typeFilter = typeFilter;
        if (matchString != null)
        	this.matchString = matchString.toLowerCase();
        else
        	this.matchString = null;

        setCategories();
    }
	
	void loadData() {
        // The host must be a NewsActivity; when the fragment is detached, no request is sent.
        NewsActivity activity = (NewsActivity) getActivity();
        if (activity == null) {
            return;
        }
		Intent intent = new Intent(activity, RESTService.class);
        String baseUrl = "http://www.audiobooks.example/api/android//";
        String url = String.format(baseUrl + "news.json");
        intent.setData(Uri.parse(url));
        Bundle params = new Bundle();
        // An empty parameter bundle is sent, together with the receiver from getResultReceiver.
        intent.putExtra(RESTService.EXTRA_PARAMS, params);
        intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());
        activity.startService(intent);
	}
	
	private void setCategories() {
        // Any Throwable thrown while filling the adapter is swallowed, so the list may be left
        // partly filled.
        try{
            Runtime.getRuntime().gc();

            NewsActivity activity = (NewsActivity) getActivity();
            // With no cached news, the adapter is left as it is instead of being cleared.
            if ((activity==null) || (news==null) || (news.size()==0))
                return;

            // set the list adapter
            NewsActivity.NewsAdapter listAdapter = activity.getArrayAdapter();
            listAdapter.clear();
            for (Dictionary<String, String> category : news) {
                listAdapter.add(category);
            }
            listAdapter.notifyDataSetChanged();
        }
        catch (Throwable e){
        }
    }

	@Override
	public void onRESTResult(int code, String result) {
		// Only a 200 response with a body is parsed; every other outcome takes the error path.
		if ((code == 200) && (result != null)) {
          getBooksFromJson(result);
        } else {
        	// Nothing loaded yet: show the error, open the side menu
        	// and stop the list's progress indicator
        	
        	BaseActivity activity = (BaseActivity)getActivity();
        	if (activity != null) {
        		// Once some news is cached, a failed refresh shows no error and leaves the old
        		// list in place.
        		if (news == null || news.size() == 0) {
	        		Toast.makeText(activity, getResources().getString(R.string.failed_to_load_news), Toast.LENGTH_SHORT).show();
                    activity.showSlidingMenu(true);
                    FragmentManager fm = activity.getSupportFragmentManager();
                    if (fm != null) {
                    	ListFragment content = (ListFragment)fm.findFragmentById(R.id.fragment_content);
                    	if (content != null) {
                    		content.setListShownNoAnimation(true);
                    	}
                    	
                    }
        		}
                
        	}
        }
	}
	
	private void getBooksFromJson(String jsonString) {
        AsyncDbFiller dbFillerTask = new AsyncDbFiller(jsonString);
        // Parsing runs off the main thread; as a daemon, the thread does not keep the process
        // alive.
        Thread thr = new Thread(dbFillerTask);
        thr.setDaemon(true);
        thr.start();
    }
	
	private class AsyncDbFiller implements Runnable {
        String jsonStr;
        
        public AsyncDbFiller(String jsonStr) {
        	this.jsonStr = jsonStr;
        }
        
        @Override
		public void run() {
			final List<Dictionary<String, String>> res = doInBackground(jsonStr);
			// Posting to the main looper makes onPostExecute touch the adapter and the static
			// cache on the UI thread.
			new Handler(Looper.getMainLooper()).post(
	        new Runnable() {
	        	@Override
				public void run() {
	        	  onPostExecute(res);
	        	}
	        });
		}
        
    	protected List<Dictionary<String, String>> doInBackground(String... jsonStrings) {
            List<Dictionary<String, String>> categories = new ArrayList<Dictionary<String, String>>();
            try {
                Log.i(AsyncDbFiller.class.getSimpleName(), jsonStrings[0]);
                
                // The root must be a JSON object with an "items" array. A missing key raises
                // JSONException, and items parsed before the failure are still returned. A
                // non-object root throws ClassCastException, caught below, so an empty list is
                // returned.
                JSONArray books = ((JSONObject)new JSONTokener(jsonStrings[0]).nextValue()).getJSONArray("items");
                Log.i(TAG, "total categs: " + books.length());
                Activity activity = getActivity();
                if (activity == null) {
                    // When detached, an empty list is returned, which onPostExecute ignores, so
                    // the cache is kept.
                    categories = new ArrayList<Dictionary<String, String>>();
                }
                else {
                	// The Z pattern parses a numeric offset such as +0300. The output month name
                	// follows the default locale.
                	SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                	SimpleDateFormat sdfTo = new SimpleDateFormat("d MMMM yyyy");
                	
	                for (int i1 = 0; i1 < books.length(); i1++ ) {
	                    Hashtable<String, String> category = new Hashtable<String, String>();
	                    JSONObject b = books.getJSONObject(i1);
	                    
	                    String text = b.getString("body");
	                    String title = b.getString("title");
	                    String preview = b.getString("iphone_preview");
	                    String date = b.getString("published_at");
	                    
	                    if (title != null) category.put("title", title);
	                    if (text != null) category.put("text", text);
	                    if (preview != null) category.put("preview", preview);
	                    
	                    // The raw timestamp is kept under "date" and the formatted one under
	                    // "ddate".
	                    if (date != null) category.put("date", date);
	                    String ddate;
	                    try {
		                   Date newsDate = sdfFrom.parse(date);
		                   ddate = sdfTo.format(newsDate);
	                    } catch (Exception e) {
	                       e.printStackTrace();
	                       // An unparsable date leaves "ddate" empty instead of dropping the item.
	                       ddate = "";
	                    }
	                    
	                    if (ddate != null) category.put("ddate", ddate);
	                    
	                    categories.add(category);
	
	                }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON.", e);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            return categories;
        }

        protected void onPostExecute(List<Dictionary<String, String>> result) {
        	// A null or empty result keeps the previous cache, but the adapter is still refreshed
        	// from it.
        	if ((result != null) && (result.size() != 0)) {
				news = result;
			}
        	setCategories();
        }
    }
}
