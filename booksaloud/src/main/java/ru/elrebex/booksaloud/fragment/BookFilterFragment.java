/*
 * A panel of three image buttons that lets the user pick one book type as a filter, or clear it by
 * tapping the active button again. onAttach captures the host activity as the listener,
 * onCreateView wires the buttons, and each click updates mTypeFilter, swaps the button images and
 * reports the current filter to the host.
 */
package ru.elrebex.booksaloud.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.models.Book;

public class BookFilterFragment extends Fragment implements View.OnClickListener{

	/**
	 * The host activity, captured in onAttach. It receives the filter after each click.
	 */
	filterTypeEventListener getFilterType;
	private ImageView mBtnBookFilter;
	private ImageView mBtnBookAudioFilter;
	private ImageView mBtnCollectionFilter;
	
	/**
	 * The selected entry of Book.BookTypes, or null when no filter is active. Only one type is
	 * selected at a time.
	 */
	private String mTypeFilter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.filter_panel, null);
        mBtnBookFilter = (ImageView)v.findViewById(R.id.btnBookFilter);
        mBtnBookFilter.setOnClickListener(this);
        mBtnBookAudioFilter = (ImageView)v.findViewById(R.id.btnBookAudioFilter);
        mBtnBookAudioFilter.setOnClickListener(this);
        mBtnCollectionFilter = (ImageView)v.findViewById(R.id.btnCollectionFilter);
        mBtnCollectionFilter.setOnClickListener(this);
        return v;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a descriptive ClassCastException if the host does not implement the
			// listener.
			getFilterType = (filterTypeEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement filterTypeEventListener");
		}
	}

	public interface filterTypeEventListener{
		void filterType(String type);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnBookFilter:
			// All buttons are reset first, so at most one shows its pressed image. For example,
			// with the book filter active, tapping audio resets the book button, sets mTypeFilter
			// to BookTypes[1] and presses the audio button.
			clearAllButtonFilter();
			// Calling equals on the constant keeps this safe when mTypeFilter is null. Tapping the
			// active button clears the filter and leaves every button unpressed.
			if(Book.BookTypes[0].equals(mTypeFilter)){
				mTypeFilter = null;
			}else{
				mTypeFilter = Book.BookTypes[0];
				mBtnBookFilter.setImageResource(R.drawable.bg_button2_pressed);
			}
			break;
			
		case R.id.btnBookAudioFilter:
			clearAllButtonFilter();
			if(Book.BookTypes[1].equals(mTypeFilter)){
				mTypeFilter = null;
			}else{
				mTypeFilter = Book.BookTypes[1];
				mBtnBookAudioFilter.setImageResource(R.drawable.bg_button1_pressed);
			}
			break;
			
		case R.id.btnCollectionFilter:
			clearAllButtonFilter();
			if(Book.BookTypes[2].equals(mTypeFilter)){
				mTypeFilter = null;
			}else{
				mTypeFilter = Book.BookTypes[2];
				mBtnCollectionFilter.setImageResource(R.drawable.bg_button3_pressed);
			}
			break;

		default:
			break;
		}
		// This runs after every click, including the default branch, so the listener can receive
		// null, which means no filter.
		getFilterType.filterType(mTypeFilter);
	}
	
	/**
	 * Each button has its own normal and pressed image pair, so the normal ones are restored
	 * individually.
	 */
	private void clearAllButtonFilter(){
		mBtnBookFilter.setImageResource(R.drawable.bg_button2);
		mBtnBookAudioFilter.setImageResource(R.drawable.bg_button1);
		mBtnCollectionFilter.setImageResource(R.drawable.bg_button3);
	}
}
