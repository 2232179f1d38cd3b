/*
 * Loads the category list from a REST endpoint and shows it in the shared grid adapter. loadData
 * starts RESTService with this fragment's result receiver, and onRESTResult hands a 200 body to a
 * daemon thread. That thread parses the items into title/preview/id/count tables and posts the
 * list back to the main thread, where it replaces the static allCategories and setCategories
 * regroups it. setCategories filters by the search text and packs categories into rows whose width
 * depends on tablet and orientation, or shows ten empty placeholder rows on tablets while nothing
 * is loaded. A click opens a category through a listener activity on tablets or by starting
 * ShopActivity on phones.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.service.RESTService;
import ru.elrebex.booksaloud.views.BookView;

public class CategoriesResponderFragment extends RESTResponderFragment {

    private static String TAG = CategoriesResponderFragment.class.getName();
    /**
     * Row widths for tablets in portrait and in other orientations; phones always use a width of
     * 1.
     */
    private static int MAX_BOOKS_IN_ROW = 3;
    private static int MAX_BOOKS_IN_ROW_LAND = 4;
    /**
     * The adapter last handed out by getAdapter; setCategories fills it and onConfigurationChanged
     * redraws it.
     */
    private CategoriesAdapter mAdapter;
    private String mUrl = null;

    /**
     * Static, so a list loaded earlier outlives this fragment instance and is drawn at once by a
     * new one; only a non-empty result replaces it.
     */
    private static List<Dictionary<String,String>> allCategories;
    /**
     * Lower-cased search text; null means titles are not filtered.
     */
    String matchString = null;
    String typeFilter = null;
    /**
     * Static listener, stored from the activity in onAttach on tablets or on first use in
     * openCategoryInMainActivity.
     */
    private static CategoriesResponderFragment.openCategoryEventListener mOpenCategory;
    public void setUrl(String url) {
        mUrl = url;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are drawn from allCategories, or as placeholders, before the request starts, so a
        // list loaded earlier shows right away.
        setCategories();
        loadData();
    }

    /**
     * Replaces mAdapter with a new empty adapter on every call, so the caller's adapter is the one
     * setCategories fills.
     */
    public CategoriesAdapter getAdapter(Activity activity) {
        mAdapter = new CategoriesAdapter(activity, new ArrayList<List<Dictionary<String,String>>>());
        return mAdapter;
    }

    /**
     * Binds mAdapter to whatever grid now sits in R.id.fragment_content before returning it, so a
     * recreated grid gets the adapter that is about to be filled.
     */
    public CategoriesAdapter getArrayAdapter() {
        GridFragment grid = (GridFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (grid != null) {
            grid.setAdapter(mAdapter);
        }
        return mAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((BaseActivity)activity).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((BaseActivity)activity).getSupportActionBar().setTitle(R.string.categories_menu);
        ((BaseActivity)activity).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_actionbar_bg));
        ((BaseActivity)activity).getSupportActionBar().setLogo(R.drawable.ic_bt_categories);
        // Only on tablets must the activity implement openCategoryEventListener; otherwise this
        // cast throws ClassCastException.
        if(getActivity().getResources().getBoolean(R.bool.isTablet)) {
            mOpenCategory = (CategoriesResponderFragment.openCategoryEventListener)activity;
        }

    }

    /**
     * Matching ignores case, since match is lower-cased here and titles are lower-cased in
     * setCategories; rows are regrouped from the loaded list without a new request.
     */
    public void searchBooks(String match, String type){
        typeFilter = type;
        if(match != null) {
            matchString = match.toLowerCase();
        }
        else {
            matchString = null;
        }
        setCategories();
    }

    /**
     * Does nothing while detached; the response comes back later through onRESTResult via the
     * receiver placed in the intent.
     */
    void loadData() {
        // Gather data.
        String url;
        Intent intent;
        Bundle params;

        BaseActivity activity = (BaseActivity)getActivity();

        if (activity != null) {
            // Launch service.
            intent = new Intent(activity, RESTService.class);

            // Add target URL.
            url = String.format("http://www.books.example/api/android//categories.json");
            intent.setData(Uri.parse(url));

            // Add parameters.
            // If they aren't set, they will be empty.
            params = new Bundle();

            // An empty Bundle is sent, so the request carries no parameters.
            intent.putExtra(RESTService.EXTRA_PARAMS, params);

            // Attach result receiver.
            intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());

            // Get data.
            activity.startService(intent);
        }
    }

    private void setCategories() {
        try {
            Runtime.getRuntime().gc();

            int max_books_in_row;

            BaseActivity activity = (BaseActivity)getActivity();

            if(activity != null) {

                // Row width is 3 on a tablet in portrait, 4 on a tablet in any other orientation,
                // and 1 on a phone.
                if(BookView.isTablet(activity)) {

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){max_books_in_row=MAX_BOOKS_IN_ROW;}
                    else{max_books_in_row=MAX_BOOKS_IN_ROW_LAND;}
                }
                else {
                    max_books_in_row = 1;
                }




                // With no data yet, tablets get ten empty placeholder rows, added only while the
                // adapter is empty so repeated calls add no more; phones add nothing.
                if(allCategories == null || allCategories.size() == 0) {
                    if(max_books_in_row > 1) {
                        CategoriesAdapter adapter = getArrayAdapter();
                        {

                            if(adapter.getCount() == 0) {

                                for(int i=0; i<10; i++) {
                                    List<Dictionary<String,String>> row = new ArrayList<Dictionary<String,String>>();
                                    adapter.add(row);
                                }

                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return;
                }


                CategoriesAdapter adapter = getArrayAdapter();

                // Group the categories into rows of max_books_in_row items.
                ArrayList<List<Dictionary<String,String>>> items = new ArrayList<List<Dictionary<String,String>>>();
                ArrayList<Dictionary<String, String>> subItems = new ArrayList<Dictionary<String, String>>();
                // Example with width 3 and matching categories A to E: A starts a row that goes
                // into items at once, B and C fill it and a fresh list follows; D starts a second
                // row and E joins it, giving [A,B,C] and [D,E]. A row enters items only with its
                // first category, so no empty row is added.
                for(Dictionary<String, String> category : allCategories) {
                    if(matchString != null && !category.get("title").toLowerCase().contains(matchString)) {
                        continue;
                    }
                    if(subItems.size() == 0) {
                        items.add(subItems);
                    }
                    subItems.add(category);
                    if(subItems.size()>=max_books_in_row) {
                        subItems = new ArrayList<Dictionary<String, String>>();
                    }
                }

                adapter.clear();

                for (List<Dictionary<String,String>> category : items) {
                    adapter.add(category);
                }

                // If the filter matches nothing on a tablet, ten empty rows stand in for the grid.
                if(adapter.getCount() == 0 && max_books_in_row > 1) {

                    for(int i=0; i<10; i++) {
                        List<Dictionary<String,String>> row = new ArrayList<Dictionary<String,String>>();
                        adapter.add(row);
                    }

                }


                adapter.notifyDataSetChanged();
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onRESTResult(int code, String result) {
        // Only a 200 response with a body is parsed; on any other result the toast and the sliding
        // menu appear only when no categories have been loaded yet, so a failed refresh keeps the
        // old list without notice.
        if(code == 200 && result != null) {
            getBooksFromJson(result);
        } else {
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null && (allCategories == null || allCategories.size() == 0)) {
                // Show toast.
                Toast.makeText(activity, getResources().getString(R.string.failed_to_load_categories), Toast.LENGTH_SHORT).show();
            }

            if (activity != null  && (allCategories == null || allCategories.size() == 0)) {
                activity.showSlidingMenu(true);

                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm != null) {
                    Fragment list = fm.findFragmentById(R.id.fragment_content);
                    if (list != null && list instanceof GridFragment) {
                        ((GridFragment)list).getTag();
                    }
                }
            }
        }
    }

    /**
     * Parsing runs off the main thread, and as a daemon the thread does not keep the process
     * alive.
     */
    private void getBooksFromJson(String s) {
        AsyncDbFiller filler = new AsyncDbFiller(s);
        Thread thr = new Thread(filler);
        thr.setDaemon(true);
        thr.start();
    }

    private class AsyncDbFiller implements Runnable {

        String jsonStr;

        public AsyncDbFiller(String s) {
            jsonStr = s;
        }

        public void run() {
            // The result is posted to the main looper because onPostExecute changes the adapter
            // and its views, which belong to the UI thread.
            final List<Dictionary<String,String>> res = doInBackground(jsonStr);

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(res);
                }
            });

        }


        /**
         * Returns an empty list if the fragment is detached; on a JSON error it returns the
         * entries parsed so far. Each item needs title, iphone_preview2x, category_id and an
         * integer count, or parsing stops at that item.
         */
        protected List<Dictionary<String,String>> doInBackground(String... strings) {
            ArrayList<Dictionary<String,String>> categories = new ArrayList<Dictionary<String,String>>();
            try {
                Log.i("AsyncDbFiller", strings[0]);
                JSONObject json = (JSONObject)new JSONTokener(strings[0]).nextValue();
                JSONArray categs = json.getJSONArray("items");

                Log.i(TAG, "total categs: " + categs.length());

                Activity activity = getActivity();
                if(activity == null) {
                    categories = new ArrayList<Dictionary<String,String>>();
                }
                else {
                    for (int i = 0; i < categs.length(); i++) {
                        Dictionary<String,String> categori = new Hashtable<String, String>();
                        JSONObject cobj = categs.getJSONObject(i);
                        categori.put("title", cobj.getString("title"));
                        categori.put("preview", cobj.getString("iphone_preview2x"));
                        categori.put("id", cobj.getString("category_id"));
                        // count is kept as a string, which getPluralWord reads digit by digit.
                        categori.put("count", ""+cobj.getInt("count"));
                        categories.add(categori);
                    }
                }

            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse JSON.", e);
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
            return categories;
        }


        protected void onPostExecute(List<Dictionary<String,String>> lists) {

            // A null or empty result leaves the earlier list in place; the grid is redrawn either
            // way.
            if(lists != null && lists.size() != 0) {
                allCategories = lists;
            }
            setCategories();

        }



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the rows so getView reads the new orientation for column counts; the grouping
        // into rows is not rebuilt here.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * activity is used only when no listener is stored yet; openCategory passes null, so on
     * tablets it depends on onAttach having stored one.
     */
    public static void openCategoryInMainActivity(String title,String url, Activity activity){
        if(mOpenCategory==null){mOpenCategory=(CategoriesResponderFragment.openCategoryEventListener)activity;}
        mOpenCategory.openCurrentCategory(title, url);
    }



    /**
     * Each item is one row, a list of category tables; tablets show up to four categories of a
     * row, phones show only its first.
     */
    public static class CategoriesAdapter extends ArrayAdapter<List<Dictionary<String,String>>> {
        ImageDownloader imgDownloader;

        public CategoriesAdapter(Context context, List<List<Dictionary<String,String>>> objects) {
            super(context, 0, objects);
            imgDownloader = new ImageDownloader(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // BookView.isTablet also picked the row width in setCategories, so tablet rows hold
            // several categories and phone rows hold one.
            if(BookView.isTablet(getContext())) {

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.category_list_item, null);
                }

                // The four slots show row entries 0 to 3, and slots past the row's size are
                // hidden; with width 3 in portrait the fourth slot is always hidden.
                int[][] booksIds = new int[][]{
                        {R.id.audio_cover_1, R.id.audio_cover_2, R.id.audio_cover_3, R.id.audio_cover_4}
                };


                for (int i = 0; i < booksIds[0].length; i++) {
                    View categoryView = view.findViewById(booksIds[0][i]);
                    if (categoryView != null) {
                        {
                            ImageView coverView = (ImageView) categoryView.findViewById(R.id.cover_view);
                            TextView titleView = (TextView) categoryView.findViewById(R.id.title);
                            if (i < getItem(position).size()) {
                                imgDownloader.download(getItem(position).get(i).get("preview"), coverView, 0, 0);
                                titleView.setText(getItem(position).get(i).get("title"));
                                categoryView.setVisibility(View.VISIBLE);

                            } else {
                                categoryView.setVisibility(View.GONE);
                            }
                            // The index is copied into a final local so each slot's click opens
                            // its own category.
                            final int cind = i;
                            categoryView.findViewById(R.id.cover_layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openCategory(getContext(), getItem(position).get(cind));
                                }
                            });
                        }
                    }
                }
            }
            else {

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.category_grid_item, null);
                }

                final List<Dictionary<String,String>> item = getItem(position);

                if (item != null) {
                /* Preview image. */
                    View preview = view.findViewById(R.id.preview);
                    View placeholderLL = view.findViewById(R.id.placeholder_ll);

                    Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();

                    // The tile side is the screen width divided by the column count: half by
                    // default, a third in tablet portrait, a fifth in tablet landscape; a
                    // 720-pixel-wide screen gives 360-pixel squares by default.
                    int x = display.getWidth()/2;

                    if(getContext().getResources().getBoolean(R.bool.isTablet)) {
                        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            ((GridView)parent).setNumColumns(3);
                            x = display.getWidth()/3;
                        }
                        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                            ((GridView)parent).setNumColumns(5);
                            x = display.getWidth()/5;
                        }

                    }

                    //Resize ImageView
                    FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams(x,x);
                    preview.setLayoutParams(previewLayoutParams);
                    //Resize placeholder_ll
                    FrameLayout.LayoutParams PlaceholderLLLayoutParamsFor = new FrameLayout.LayoutParams(x, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    placeholderLL.setLayoutParams(PlaceholderLLLayoutParamsFor);

                    imgDownloader.download(item.get(0).get("preview"), preview, 0, 0);

                /* Title. */
                    TextView pos = (TextView) view.findViewById(R.id.title);
                    pos.setText(item.get(0).get("title"));
                    final Dictionary<String,String> _item = item.get(0);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCategory(getContext(), _item);
                        }
                    });

                    TextView text = (TextView) view.findViewById(R.id.cat_count);

                    // The count is followed by the noun form getPluralWord picks for it.
                    text.setText(item.get(0).get("count") +getPluralWord(_item.get("count")));

                }
            }
            return view;
        }

        /**
         * Picks one of three noun forms from the last two digits: a tens digit of 1 gives the
         * third form (11, 113); otherwise a last digit of 1 gives the first (1, 21), 2 to 4 give
         * the second (3, 42), and any other digit gives the third (5, 100).
         */
        private String getPluralWord(String count){



            String[] word = {" книга"," книги"," книг"};


            if(count.length()>1 && count.charAt(count.length()-2)=='1'){
                return word[2];
            }else
            if(count.charAt(count.length()-1)=='1'){
                return word[0];
            }else
            if(count.charAt(count.length()-1)=='2'){
                return word[1];
            }else
            if(count.charAt(count.length()-1)=='3'){
                return word[1];
            }else
            if(count.charAt(count.length()-1)=='4'){
                return word[1];
            }else
            {
                return word[2];
            }
        }



        /**
         * Tablets open the category through the stored listener; phones start ShopActivity with
         * the title, the category URL built from id and the side-menu button id.
         * FLAG_ACTIVITY_NEW_TASK lets startActivity work even from a context that is not an
         * Activity.
         */
        final void openCategory(Context context, Dictionary<String,String> item) {

            String id = item.get("id");
            String title = item.get("title");

            if(context.getResources().getBoolean(R.bool.isTablet)) {
                CategoriesResponderFragment.openCategoryInMainActivity(title,"http://www.books.example/api/android//categories/" + id + ".json", null);

            }
            else {
                Intent intent = new Intent();
                intent.putExtra("fromcategories", true);
                intent.putExtra("title", title);
                intent.putExtra("menu_id", R.id.side_menu_categories_button);
                intent.putExtra("url", "http://www.books.example/api/android//categories/" + id + ".json");
                intent.setClass(context, ShopActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        }



    }
    /**
     * Implemented by the host activity on tablets to show a category from its title and JSON URL.
     */
    public interface openCategoryEventListener {
        public void openCurrentCategory(String title, String url);
    }
}
