/*
 * Lists the bookmarks of one book, which is passed as a Parcelable argument. Each bookmark is a
 * String array. A row shows index 1 as the position and a numbered index 2 as the title. A tap
 * passes indices 0 and 1 to the host, which must be LibraryBookActivityNew. An empty-text view
 * appears when the list has no items.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.BookReadingActivity;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.models.Book;

public class BookmarksFragment extends Fragment {

	private Book myBook;

	private ListView myListView;
	private BMAdapter myBookMarksAdapter;
	private TextView myEmptyTextView;

	/**
	 * onCreate reads the "book" argument, so create instances here.
	 */
	public static BookmarksFragment newInstance(Book b) {
		BookmarksFragment bmfg = new BookmarksFragment();
		Bundle args = new Bundle();
		args.putParcelable("book", b);
		bmfg.setArguments(args);
		return bmfg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myBook = getArguments().getParcelable("book");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bookmarks_fragment_layout,
				container, false);

		myListView = (ListView) v.findViewById(R.id.bookmarks_list);
		myEmptyTextView = (TextView) v.findViewById(android.R.id.empty);
		fillData();

		return v;
	}

	private void fillData() {
		// Bookmarks are loaded from BookReadingActivity once per onCreateView. This class does not
		// refresh them afterwards.
		myBookMarksAdapter = new BMAdapter(getActivity(), BookReadingActivity.getBookMarks(getActivity(), myBook));
		myListView.setAdapter(myBookMarksAdapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cast throws ClassCastException if the host is any other activity.
				String[] quote = myBookMarksAdapter.getItem(arg2);
				((LibraryBookActivityNew)getActivity()).onBookMark(quote[0], quote[1]);
			}
		});
		// Visibility is toggled by hand because the empty view is not registered with the
		// ListView.
		if (myBookMarksAdapter.getCount() == 0) {
			myEmptyTextView.setVisibility(View.VISIBLE);
		} else {
			myEmptyTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Every item needs at least three entries: index 0 is passed on click, index 1 is shown as the
	 * position, and index 2 is shown as the title.
	 */
	class BMAdapter extends ArrayAdapter<String[]> {

		public BMAdapter(Context context, List<String[]> objects) {
			// Resource 0 is passed because getView inflates the rows itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Reuses a recycled row when one is given and inflates a new one only otherwise.
			if (v == null) {
				LayoutInflater inflater = getActivity()
						.getLayoutInflater();
				v = inflater.inflate(R.layout.library_toc_list_item_new, parent,
						false);
			}

			String[] quote = getItem(position);

			if (quote != null) {
				TextView t = (TextView) v.findViewById(R.id.toc_title);
				TextView t2 = (TextView) v.findViewById(R.id.toc_position);
				t2.setText(quote[1]);
				// Numbering is 1-based, so the first bookmark shows "1. " before its title.
				t.setText((position + 1)+ ". " + quote[2]);
			}
			return v;
		}
	}
}
