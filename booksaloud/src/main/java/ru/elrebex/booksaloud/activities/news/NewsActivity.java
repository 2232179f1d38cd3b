/*
 * Shows a news list fetched by a headless responder fragment and opens a tapped item in
 * NewsTextActivity. onCreate builds an empty NewsAdapter; on first creation it adds a ListFragment
 * to the content container and a NewsResponderFragment tagged "RESTResponder" in one transaction,
 * while after recreation it only attaches the adapter to the restored list. getArrayAdapter
 * attaches the adapter and a click handler to the list and returns the adapter. Search queries
 * from new intents go to the responder's searchBooks together with the base class type filter.
 */
package ru.elrebex.booksaloud.activities.news;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.fragment.NewsResponderFragment;

public class NewsActivity extends BaseActivity {

    /**
     * One adapter per activity instance, starting empty; its backing list is the ArrayList created
     * in onCreate.
     */
    private NewsAdapter mAdapter;

    public int menuButtonId() {
        return R.id.side_menu_news_button;
    }

    @Override
    protected String getSpinnerTitle() {
        return getResources().getString(R.string.categories_menu);
    }

    @Override
    protected boolean showFilters() {
        return false;
    }

    @Override
    protected boolean showSearch() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_rest_service);
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            Runtime.getRuntime().gc();
            setContentView(R.layout.activity_rest_service);
        }

        initSlideMenu();

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.news_menu));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.library_action_bar));
        getSupportActionBar().setLogo(R.drawable.news_logo);

        // Created before any fragment work so that both the restored-list path below and
        // getArrayAdapter can attach it.
        mAdapter = new NewsAdapter(this, new ArrayList<Dictionary<String, String>>());

        FragmentManager fm = getSupportFragmentManager();

        // The first time we create a fragment with argument. On rotation any created fragments are restarted, so we won't create a new one, but obtaining already created.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ListFragment list = (ListFragment) fm.findFragmentById(R.id.fragment_content);

            if (list == null) {
                list = new ListFragment();
                ft.add(R.id.fragment_content, list);
            }

            // Find or create the work fragment
            NewsResponderFragment responder = (NewsResponderFragment) fm.findFragmentByTag("RESTResponder");

            // The responder is added only when none with the tag exists, so an existing one is
            // never duplicated.
            if (responder == null)
            {
                responder = new NewsResponderFragment();
                // Add the responder
                ft.add(responder, "RESTResponder");
            }

            // On this first-creation path onCreate sets no adapter on the new list;
            // getArrayAdapter is where that happens.
            ft.commit();
        }
        else {
            // Otherwise get the existing ListFragment.
            ListFragment list = (ListFragment) fm.findFragmentById(R.id.fragment_content);
            // Set the list adapter to the list fragment.
            if(list != null)
                list.setListAdapter(mAdapter);
        }

        setAdView(findViewById(R.id.adView));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches mAdapter to the list fragment when one is found and installs the tap handler once
     * its list view exists; mAdapter is returned even when no list fragment was found.
     */
    public NewsAdapter getArrayAdapter() {
        ListFragment list = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (list != null)
        {
            list.setListAdapter(mAdapter);
        }

        if (list != null && list.getListView() != null)
        {
            list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(NewsActivity.this, NewsTextActivity.class);

                    // A tapped item is read by the keys "title", "date", "text" and "preview";
                    // title and date are always put as extras, text and preview only when present.
                    Dictionary news = mAdapter.getItem(position);
                    String title = (String) news.get("title");
                    String date = (String) news.get("date");
                    try {
                        // A timestamp with a numeric zone offset, as in the pattern, is
                        // reformatted to day, full month name and year in the default locale.
                        Date newsDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
                        date = new SimpleDateFormat("dd MMMM yyyy").format(newsDate);
                    }
                    catch (Exception e) {
                        // A null or unparsable date is caught here and becomes an empty date line
                        // instead of aborting the tap.
                        date= "";
                        e.printStackTrace();
                    }
                    String text = (String) news.get("text");
                    String preview = (String) news.get("preview");
                    intent.putExtra("title", title);
                    intent.putExtra("date", date);
                    // Absent values are left out, so getStringExtra returns null for them in
                    // NewsTextActivity.
                    if (preview != null)
                        intent.putExtra("preview", preview);
                    if (text != null)
                        intent.putExtra("text", text);

                    NewsActivity.this.startActivity(intent);
                }
            });
        }

        return mAdapter;
    }

    @Override
    protected void doSearch ()
    {
        // Search goes to the responder found by tag, using searchText and typeFilter from the base
        // class; with no responder attached only the base class search runs.
        NewsResponderFragment responder = (NewsResponderFragment) getSupportFragmentManager()
                .findFragmentByTag("RESTResponder");

        if (responder != null) {
            responder.searchBooks(searchText, typeFilter);
        }

        super.doSearch();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        new IntentFilter("shop.book.show");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // launching intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // Only search intents are acted on; any other intent is stored but otherwise ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            searchText = intent.getStringExtra(SearchManager.QUERY);
            doSearch();
        }
    }

    /**
     * Opens the shop book screen for the "book" parcelable carried by a received broadcast.
     */
    private class ShopBookPressedListener extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent showBookIntent = new Intent(context, ShopBookActivity.class);
            showBookIntent.putExtra("book", (Parcelable) intent.getParcelableExtra("book"));
            startActivity(showBookIntent);
        }
    }

    /**
     * Static, so it keeps no hidden reference to the activity; each row shows a preview image, a
     * title and a date from one dictionary.
     */
    public static class NewsAdapter extends ArrayAdapter<Dictionary<String, String>> {
        ImageDownloader imgDownloader;

        public NewsAdapter(Context context, List<Dictionary<String, String>> objects) {
            super(context, 0, objects);

            // A single downloader per adapter is shared by all rows it builds.
            imgDownloader = new ImageDownloader(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is offered.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.news_row_layout, null);
            }

            Dictionary<String, String> rowDict = getItem(position);

            if (rowDict != null) {

                // Determine the preview
                View preview = view.findViewById(R.id.preview);
                String previewUrl = rowDict.get("preview");
                // Visibility is set in both branches, because a recycled row would otherwise keep
                // the previous item's preview state.
                if (previewUrl != null) {
                    imgDownloader.download(previewUrl, preview, 0, 0);
                    preview.setVisibility(View.VISIBLE);
                }
                else {
                    preview.setVisibility(View.GONE);
                }

                // Determine title
                TextView titleView = (TextView)view.findViewById(R.id.title);
                String title = rowDict.get("title");
                titleView.setText(title);

                // Determine date
                TextView positionView = (TextView)view.findViewById(R.id.date);
                // The row date comes from the "ddate" key, which is separate from the "date" key
                // the tap handler parses.
                String date = rowDict.get("ddate");
                positionView.setText(date);

            }

            return view;
        }
    }
}
