/*
 * Inflates layout_commingsoon and fills its list with a shop books adapter that remembers the book
 * the user taps. Each start sets a fresh, empty adapter and makes sure a shop-list responder
 * fragment is registered under the tag "RESTResponder".
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.models.Book;

public class AuthorFragment extends Fragment {
    private View mView;
	private TextView tvTime;
	private TextView tvFileSize;
	private TextView tvDesBuy;
	private WebView webview;
	private View groupBuy;
	private ListView myList;

	private ImageView imvFavorite;
	private ImageView imvPlayPause;
	private TextView tvPrice;
	private Book mBook;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	        
	    mView = inflater.inflate(R.layout.layout_commingsoon, container, false);
	    myList = (ListView) mView.findViewById(R.id.content_list);
	
	    if (getActivity() == null) {
	        return mView;
	    }
	    
		return mView;
	}

	@Override
	public void onDestroyView() {
	    // Removes the view from its parent container and drops the reference, so a later
	    // onCreateView inflates a new one.
	    if (mView != null) {
	        ((ViewGroup)getView().getParent()).removeView(mView);
	        mView = null;
	    }
	    
	    super.onDestroyView();
	}
	
	/**
	 * A tap in the list later overwrites the book set here.
	 */
	public void setBook(Book b) {
		mBook = b;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The adapter starts with no rows; each click runs the adapter's own handling first, then
		// reads the book from the clicked view's tag, so rows must carry their Book as the tag.
		ShopBooksAdapter shopBooksAdapter = new ShopBooksAdapter(getActivity(), new ArrayList<java.util.List<Book>>(), R.layout.top_row_layout){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mBook = (Book) v.getTag();
            }
        };
        myList.setAdapter(shopBooksAdapter);
		
		FragmentManager fm = getFragmentManager();
		final ShopListResponderFragment responder = (ShopListResponderFragment)fm.findFragmentByTag("RESTResponder");
		// Looking up the tag first keeps repeated onStart calls from adding a second responder.
		if (responder == null) {
			final ShopListResponderFragment responder_new = new ShopListResponderFragment(getActivity(), "");
			fm.beginTransaction().add(responder_new, "RESTResponder").commit();
		}

	}
}
