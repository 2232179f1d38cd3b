/*
 * Shows one news item whose title, date, optional preview image URL and HTML text arrive as string
 * extras. The text is wrapped in a minimal UTF-8 HTML document and loaded into a WebView, the
 * preview is downloaded or hidden, and the title also becomes the action bar title. Home finishes
 * the screen; other menu items go to the base class.
 */
package ru.elrebex.booksaloud.activities.news;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;

public class NewsTextActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.news_text_layout);
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            Runtime.getRuntime().gc();
            setContentView(R.layout.news_text_layout);
        }
        initSlideMenu();

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.library_action_bar));
        getSupportActionBar().setLogo(R.drawable.news);

        // Each extra may be null; TextView shows a null title or date as empty text.
        String title = getIntent().getStringExtra("title");
        String date = getIntent().getStringExtra("date");
        String preview = getIntent().getStringExtra("preview");
        String text = getIntent().getStringExtra("text");

        TextView titleView = (TextView) findViewById(R.id.title);

        titleView.setText(title);

        TextView dateView = (TextView) findViewById(R.id.date);

        dateView.setText(date);

        WebView webView = (WebView) findViewById(R.id.text);

        // From Honeycomb on the text goes inside a body element with "UTF-8" as the encoding;
        // older versions put it directly in the html element with "utf-8". A missing text extra is
        // concatenated as the four characters null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A null base URL means relative links and image paths inside the text have no base to
            // resolve against.
            webView.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\"></head><body>" + text + "</body></html>", "text/html", "UTF-8", null);
        }
        else {
            webView.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\"></head>" + text + "</html>", "text/html", "utf-8", null);
        }

        ImageView previewView = (ImageView) findViewById(R.id.preview);

        // The null check lets the screen work with a layout that has no preview view.
        if (previewView != null)
        {
            // Hide the preview image when the news item has none
            if (preview != null)
                new ImageDownloader(this).download(preview, previewView, 0, 0);
            else
                previewView.setVisibility(View.GONE);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);

        setAdView(findViewById(R.id.adView));
    }

    @Override
    public int menuButtonId() {
        return R.id.side_menu_news_button;
    }

    @Override
    protected String getSpinnerTitle() {
        return null;
    }

    @Override
    protected boolean showFilters() {
        return false;
    }

    @Override
    protected boolean showSearch() {
        return false;
    }

    /**
     * Home finishes this activity; other items go to the base class, and its result is returned.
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
}
