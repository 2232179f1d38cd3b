/*
 * Shows a fixed coming-soon layout in place of content and keeps whatever Book the host passes to
 * setBook.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.models.Book;

public class GenrerFragment extends Fragment {
	private Book mBook;
	private View mView;
	private WebView webview;
	private TextView tvTime, tvFileSize; 
	private TextView tvDesBuy, tvPrice;
	private View groupBuy; 
	private ImageView imvPlayPause;
	private ImageView imvFavorite;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
				
		mView = inflater.inflate(R.layout.layout_commingsoon, container, false);
	
		if (getActivity() == null) {
			return mView;
		}
		
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Detaches the inflated view from its parent and drops the reference before the base
		// teardown, so a later onCreateView inflates a fresh view.
		if(mView!=null){
			((ViewGroup)getView().getParent()).removeView(mView);
			mView = null;
		}
		super.onDestroyView(); 
	}

	public void setBook(Book book) {
		mBook = book;
	}
}
