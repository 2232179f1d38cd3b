/*
 * Spinner adapter for a filter menu. The closed spinner shows the fixed label firstText next to
 * the selected title, and each dropdown row shows a title with its count from counts, hidden when
 * the count is zero or missing. setFiltersCounts replaces the counts and redraws.
 */
package ru.elrebex.booksaloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.elrebex.booksaloud.R;

public class FilterMenuAdapter extends ArrayAdapter{

	String firstText = null;
	/**
	 * The constructor replaces this default array with the one passed in, which may be null.
	 */
	int [] counts = new int[5];
	
	
	public FilterMenuAdapter(Context context, int textViewResourceId,
			Object[] objects, String firstText, int [] counts) {
		super(context, textViewResourceId, objects);
		this.firstText = firstText;
		this.counts = counts;
	}
	
	public void setFiltersCounts(int[] counts){
		this.counts = counts;
		notifyDataSetChanged();
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_spinner_layout, null);
		TextView firstL = (TextView) convertView.findViewById(R.id.first_label);
		TextView secondL = (TextView) convertView.findViewById(R.id.second_label);
		firstL.setText(firstText);
		CharSequence sTitle = (CharSequence) getItem(position);
		secondL.setText(sTitle);
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_spinner_item_layout, null);
		TextView firstL = (TextView) convertView.findViewById(R.id.first_label);
		TextView secondL = (TextView) convertView.findViewById(R.id.second_label);
		CharSequence sTitle = (CharSequence) getItem(position);
		firstL.setText(sTitle);
		// With counts {12, 0}, row 1 shows "0" but hidden. For a row beyond the array, the text
		// left over from a recycled view stays, but hidden.
		if(counts != null && counts.length > position){
			secondL.setText(""+counts[position]);
		}
		if(counts == null || counts.length <= position || counts[position] == 0){
			secondL.setVisibility(View.INVISIBLE);
		} else {
			secondL.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	

}
