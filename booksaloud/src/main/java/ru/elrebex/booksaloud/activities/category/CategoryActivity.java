/*
 * Shows a grid of categories loaded through a headless responder fragment. onCreate reads the
 * "url" extra, finds the fragment tagged "RESTResponder" or creates one, passes it the URL and
 * takes its adapter, then gives that adapter to the GridFragment in the content container. On
 * first creation both fragments are added in one transaction; after recreation the fragment
 * manager restores them and only the adapter is attached again. A search intent delivered to a
 * running instance copies its query into searchText and runs the base class search.
 */
package ru.elrebex.booksaloud.activities.category;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.fragment.CategoriesResponderFragment;
import ru.elrebex.booksaloud.fragment.GridFragment;

public class CategoryActivity extends BaseActivity {
    /**
     * Adapter obtained from the responder fragment; it is set on the grid so that whatever the
     * responder loads appears there.
     */
    private CategoriesResponderFragment.CategoriesAdapter mAdapter;
    /**
     * Category URL from the launching intent's "url" extra; it is null when the extra is absent
     * and is handed to the responder unchanged.
     */
    private String mUrl;

    /**
     * Tells the side menu which of its buttons stands for this screen.
     */
    public int menuButtonId() {
        return R.id.side_menu_categories_button;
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

        mUrl = getIntent().getStringExtra("url");

        try
        {
            // If the first inflation throws anything, such as running out of memory, a garbage
            // collection is requested and inflation is retried once; a second failure propagates.
            setContentView(R.layout.activity_rest_service);
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            Runtime.getRuntime().gc();
            setContentView(R.layout.activity_rest_service);
        }

        initSlideMenu();

        FragmentManager fm = getSupportFragmentManager();

        // Find or create the work fragment
        CategoriesResponderFragment responder = (CategoriesResponderFragment) fm.findFragmentByTag("RESTResponder");

        if (responder == null)
        {
            responder = new CategoriesResponderFragment();
        }

        // The URL is set on every creation, including on a responder restored by the fragment
        // manager, so it follows the current intent.
        responder.setUrl(mUrl);

        mAdapter = responder.getAdapter(this);

        GridFragment grid;

        // The first time we create a fragment with argument. On rotation any created fragments are restarted, so we won't create a new one, but obtaining already created.
        if (savedInstanceState == null) {
            // One transaction adds the grid (only when the container is empty) and the responder,
            // so both are committed together.
            FragmentTransaction ft = fm.beginTransaction();

            grid = (GridFragment) fm.findFragmentById(R.id.fragment_content);
            if (grid == null)
            {
                grid = (GridFragment) GridFragment.newInstance(R.layout.grid_fragment);
                ft.add(R.id.fragment_content, grid);
            }

            // Add the responder
            ft.add(responder, "RESTResponder");
            ft.commit();
        }
        else
        {
            // Otherwise get the existing GridFragment.
            grid = (GridFragment) fm.findFragmentById(R.id.fragment_content);
        }

        // Set the list adapter to the grid fragment.
        if(grid != null) {
            // Attached on both paths so the grid always uses the adapter obtained for this
            // activity instance; on the first path the grid object already exists even though its
            // transaction has not yet run.
            grid.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop ends the event under the same name, so the two strings must stay identical.
        FlurryAgent.logEvent("screenCategoryView");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.endTimedEvent("screenCategoryView");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home gets no handling of its own here; every item, home included, is passed on to the
        // base class.
        switch (item.getItemId()) {
        case android.R.id.home:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void doSearch ()
    {
        super.doSearch();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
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
     * Opens the shop book screen for the "book" parcelable carried by a received broadcast,
     * starting it from this activity.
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
}
