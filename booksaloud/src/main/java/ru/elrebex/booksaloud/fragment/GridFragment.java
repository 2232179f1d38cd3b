/*
 * Hosts a GridView inside a layout chosen by the caller. newInstance stores the layout id as the
 * "layout" argument, onCreate reads it, and onCreateView inflates that layout and finds the grid
 * by id. The adapter may be set before or after the view exists, because it is kept and applied
 * again on start.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import ru.elrebex.booksaloud.R;

public class GridFragment extends Fragment {
	private int myLayoutId;
	private GridView myGridView;
	private ListAdapter myListAdapter;

	public static GridFragment newInstance(int layoutId) {
		GridFragment pageFragment = new GridFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("layout", layoutId);
		pageFragment.setArguments(arguments);
		
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the argument is missing, so the fragment should be built through
		// newInstance for inflation to work.
		myLayoutId = getArguments().getInt("layout", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(myLayoutId, container, false);
		myGridView = (GridView) view.findViewById(R.id.grid);
		return view;
	}
	
	public void setAdapter(ListAdapter listAdapter){
		myListAdapter = listAdapter;
		
		// Before onCreateView the grid is null, so the adapter is only stored here and attached
		// later in onStart.
		if(myListAdapter != null && myGridView != null)
			myGridView.setAdapter(myListAdapter);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		if(myListAdapter != null)
			myGridView.setAdapter(myListAdapter);
	}
	
	public GridView getGridView(){
		return myGridView;
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Uses five columns in landscape and three in portrait, and any other orientation leaves
	    // the count unchanged. This callback runs only when the host activity handles
	    // configuration changes itself.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	       myGridView.setNumColumns(5);
	        
	    } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	myGridView.setNumColumns(3);
	    }
	}
}
