/*
 * Shows a book's title, author and chapter list, and turns a chapter tap into a chapter change on
 * the hosting LibraryBookActivityNew. newInstance stores the book as a parcelable argument, which
 * onCreate reads back. onCreateView fills a TOCAdapter from the book's chapters; the adapter is
 * kept across view rebuilds or supplied by setAdapter. Building the view clears the activity's
 * hasUpdate flag, and each tap sets it.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.ArrayList;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.library.TOCAdapter;
import ru.elrebex.booksaloud.models.Book;

public class TOCListFragment extends Fragment
{
	private TextView tvAuthor;
	private TextView tvTitle;
	private ListView lvTocs;
	private TOCAdapter myAdapter;
	private Book myBook;
	/**
	 * Set by a cast in onCreateView, so any other host activity fails there with a
	 * ClassCastException.
	 */
	private LibraryBookActivityNew activity;

	public TOCListFragment()
	{
	}

	public static TOCListFragment newInstance(Book book)
	{
		TOCListFragment tocListFragment = new TOCListFragment();
		// Supply the book as an argument.
		Bundle args = new Bundle();
		args.putParcelable("book", book);
		tocListFragment.setArguments(args);
		return tocListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myBook = (Book) getArguments().get("book");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.library_book_toc_list_new, container, false);
		tvAuthor = (TextView) view.findViewById(R.id.tv_author);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		lvTocs = (ListView) view.findViewById(R.id.lv_library);
		tvTitle.setText(myBook.getTitle());
		tvAuthor.setText(myBook.getAuthor());
		// An adapter passed to setAdapter, or kept from an earlier view, is reused instead of
		// being replaced.
		if (myAdapter == null) {
			myAdapter = new TOCAdapter(getActivity(), new ArrayList<NSDictionary>());
		}
		lvTocs.setAdapter(myAdapter);
		fillAdapter();
		activity = (LibraryBookActivityNew) getActivity();
		activity.hasUpdate = false;
		initListeners();
		return view;
	}

	private void initListeners()
	{
		lvTocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// arg2 is the tapped row's list position, which matches the chapter's position in
				// getChapters because fillAdapter adds chapters in order. Phones leave through
				// back navigation; tablets switch chapters in place.
				activity.hasUpdate = true;
				activity.setCurChapter(arg2);
				if (activity.mIsTabletView == false) {
					activity.onBackPressed();
				}
				else {
					activity.turnOnCurrentChapter();
				}
			}
		});
	}

	/**
	 * Each chapter dictionary gets its list position stored under the chapter-number key. A
	 * missing or non-numeric chapter_index throws, and the exception is printed; the chapters
	 * added so far stay in the adapter, which is left un-notified.
	 */
	private void fillAdapter()
	{
		try {
			ArrayList chapters = myBook.getChapters(getActivity());
			myAdapter.clear();
			for (int i = 0; i < chapters.size(); i++) {
				NSDictionary chapter = (NSDictionary) chapters.get(i);
				int chapter_index = ((NSNumber) chapter.objectForKey("chapter_index")).intValue();
				chapter.put("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY", i);
				myAdapter.add(chapter);
			}
			myAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapter(TOCAdapter myAdapter2)
	{
		this.myAdapter = myAdapter2;
	}
}
