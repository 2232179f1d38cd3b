/*
 * Turns a list of plist dictionaries into table-of-contents rows, telling chapters apart from
 * subchapters. A row is a subchapter when its dictionary holds a "subchapter_index" entry. Every
 * row shows its "Title" value; chapter rows get a medium text style and a light grey background,
 * subchapter rows also show their "Duration" value.
 */
package ru.elrebex.booksaloud.activities.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.List;

import ru.elrebex.booksaloud.R;

public class TOCAdapter extends ArrayAdapter<NSDictionary> {
  public static final String TITLE_KEY = "Title";
  private static final String DURATION_KEY = "Duration";

  private Activity context;

  public TOCAdapter(Activity context, List<NSDictionary> objects) {
    // objects is handed to the base adapter, which uses the list as its backing store.
    super(context, 0, objects);
    this.context = context;
  }

  /**
   * Two view types make the list recycle chapter rows only into chapter rows and subchapter rows
   * only into subchapter rows.
   */
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Type 0 is a chapter (no "subchapter_index" key) and type 1 a subchapter; returned values must
   * stay below getViewTypeCount.
   */
  public int getItemViewType(int position) {
    NSDictionary row = getItem(position);
    if (row.objectForKey("subchapter_index") == null)
      return 0;
    else
      return 1;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      view = inflater.inflate(R.layout.library_toc_list_item_new, null, false);
    }
    NSDictionary rowDict = getItem(position);

    if (rowDict != null) {
      // Every row needs a "Title" entry, because a missing key gives null and toString on it
      // throws.
      String title = rowDict.objectForKey(TOCAdapter.TITLE_KEY).toString();
      TextView titleView = (TextView)view.findViewById(R.id.toc_title);
      titleView.setText(title);

      // determine item type
      if (getItemViewType(position) == 0)
      {
          // chapter
          titleView.setTextAppearance(getContext(),
          android.R.style.TextAppearance_Medium);

          int color = Color.parseColor("#EEEEEE");
          view.setBackgroundColor(color);
      }
      else
      {
          // section
          int chapterNum = ((NSNumber)rowDict.objectForKey("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY")).intValue();

          TextView positionView = (TextView)view.findViewById(R.id.toc_position);

          // Subchapter rows likewise need a "Duration" entry, or toString throws here.
          positionView.setText(rowDict.objectForKey(TOCAdapter.DURATION_KEY).toString());

          int fontColor = context.getResources().getColor(R.color.BookChapterItemColor);
      }
    }

    return view;
  }

}
