/*
 * A list fragment for table-of-contents entries held as plist NSDictionary items. It pads the
 * default list view on both sides. On a click it reads the chapter number of the tapped entry when
 * that key is present. The adapter is set outside this class and must return NSDictionary items.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

public class BookTOCListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// If building the default view throws, the catch requests garbage collection and builds it
		// again. A second failure is not caught.
		try {
		v = super.onCreateView(inflater, container, savedInstanceState);
		v.setPadding(10, 0, 10, 0);
		
		} catch (Exception e) {
		e.printStackTrace();
		// free memory and retry once
		Runtime.getRuntime().gc();
		v = super.onCreateView(inflater, container, savedInstanceState);
		v.setPadding(10, 0, 10, 0);
		}
		
		return v;
	}

	@Override
	public void onListItemClick(ListView lv, View view, int position, long id) {

		// The cast throws ClassCastException if the adapter item is not an NSDictionary.
		NSDictionary chapter =(NSDictionary) (getListAdapter()
				.getItem(position));
		
		if (chapter.objectForKey("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY")!=null) {
			((NSNumber) (chapter
					.objectForKey("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY"))).intValue();
		}
	}
}
