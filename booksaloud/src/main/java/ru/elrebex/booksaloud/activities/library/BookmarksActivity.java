/*
 * Lists the bookmarks of one book and returns the chosen one to the caller. onCreate reads the
 * "book" parcelable, loads its bookmarks through BookReadingActivity.getBookMarks and shows them
 * with BMAdapter; each bookmark is a string array whose entries 0 and 1 are chapter and paragraph
 * numbers and whose entry 2 is the label. Tapping a row sets RESULT_OK with those two numbers as
 * extras and finishes, so the caller must start this activity for a result.
 */
package ru.elrebex.booksaloud.activities.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.models.Book;

public class BookmarksActivity extends BaseActivity {

    /**
     * Book whose bookmarks are shown; the "book" extra is required, since its title is read
     * without a null check in onCreate.
     */
    Book mBook;
    BMAdapter bmAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
                setContentView(R.layout.bookmarks_layout);
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            Runtime.getRuntime().gc();
            setContentView(R.layout.bookmarks_layout);
        }
        // Phones get the slide menu; on tablets the fixed navigation menu stays and only its
        // library button is hidden.
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            initSlideMenu();
        }
        else
            findViewById(R.id.tablet_navigation_menu).findViewById(R.id.side_menu_library_button).setVisibility(View.GONE);

        mBook = (Book) getIntent().getParcelableExtra("book");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.bookmarks);
        getSupportActionBar().setSubtitle(mBook.getTitle());
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_dark_bg));
        getSupportActionBar().setLogo(R.drawable.logo_bookmarks_light);

        // The list returned by getBookMarks becomes the adapter's backing list, one String[] per
        // bookmark.
        bmAdapter = new BMAdapter (this, BookReadingActivity.getBookMarks(this, mBook));
        ListView listView = (ListView)findViewById(R.id.bookmarks_list);
        listView.setAdapter(bmAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String bmArray[] = bmAdapter.getItem(position);

                Intent intent = new Intent();
                // Both values are put as strings taken from entries 0 and 1, so the receiver has
                // to read them with getStringExtra.
                intent.putExtra("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY", bmArray[0]);
                intent.putExtra("ru.elrebex.booksaloud.models.PARAGRAPH_NUMBER_KEY", bmArray[1]);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Checked once after loading; the list is not changed again in this activity, so the empty
        // view never needs hiding.
        if (bmAdapter.getCount() == 0)
        {
            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }

        setAdView(findViewById(R.id.adView));
    }

    @Override
    public int menuButtonId() {
        return R.id.side_menu_library_button;
    }

    @Override
    protected String getSpinnerTitle() {
        return "";
    }

    /**
     * Home finishes without setting a result, so the caller sees RESULT_CANCELED; other items go
     * to the base class and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Shows each bookmark as its 1-based list position followed by entry 2; for position 0 with
     * label "Intro" the row reads "1. Intro".
     */
    class BMAdapter extends ArrayAdapter<String[]> {
        private static final String DURATION_KEY = "Duration";
        private static final String TITLE_KEY = "Title";

        public BMAdapter(Context context, List<String[]> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; a new one is inflated only when none is offered.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.bookmark_row, null);
            }
            String[] rowArray = getItem(position);
            if (rowArray != null) {
                TextView title = (TextView) view.findViewById(R.id.bm_title);
                TextView bmPosition = (TextView) view.findViewById(R.id.bm_position);
                title.setText(""+(position + 1) + ". " + rowArray[2]);
            }

            return view;
        }
    }
}
