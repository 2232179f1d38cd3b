/*
 * Lists an audiobook's table of contents, each item being a property-list dictionary, and adds
 * side padding to the list view.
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

public class AudiobookTOCListFragment extends ListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

		// If creating the list view throws, it requests garbage collection and retries once; the
		// padding is 10 pixels on the left and right.
		try {
            view = super.onCreateView(inflater, container, savedInstanceState);
            view.setPadding(10, 0, 10, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            Runtime.getRuntime().gc();
            view = super.onCreateView(inflater, container, savedInstanceState);
            view.setPadding(10, 0, 10, 0);
        }

        return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final NSDictionary d = (NSDictionary)getListAdapter().getItem(position);
		// Items whose dictionary has no chapter number key are ignored.
		if (d.objectForKey("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY") == null) return;
		((NSNumber)d.objectForKey("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY")).intValue();
	}
}
