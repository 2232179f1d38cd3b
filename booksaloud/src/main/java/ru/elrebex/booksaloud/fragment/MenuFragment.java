/*
 * Builds the side navigation menu and links each of its buttons to an activity, matched by index
 * across two parallel arrays. A selection requested before the host activity is created is stored
 * and applied in onActivityCreated, which is also where the click listeners are attached. A click
 * does nothing unless the host BaseActivity reports that the side menu is visible. Clicking the
 * already-selected button closes the menu; any other button starts its activity with a "frommenu"
 * extra and finishes the current one.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;
import ru.elrebex.booksaloud.activities.about.About;
import ru.elrebex.booksaloud.activities.account.AccountRegistrationActivity;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.news.NewsActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.activities.top.TopActivity;

public class MenuFragment extends Fragment {
	private View mContentView;
	/**
	 * Zero means no pending selection, which is why onActivityCreated only applies the stored id
	 * when it is greater than zero.
	 */
	private int mSelectedButtonId = 0;
	private boolean mCreated = false;
	
	/**
	 * Parallel to classes: the button at ids[i] opens classes[i], so both arrays must keep the
	 * same length and order.
	 */
	private int[] ids = new int[]{
			R.id.side_menu_library_button,
			R.id.side_menu_shop_button,
			R.id.side_menu_top_button,
			R.id.side_menu_categories_button,
			R.id.side_menu_news_button,
			R.id.side_menu_registration_button,
			R.id.side_menu_about_button
	};
	
	private Class[] classes = new Class[] {
			LibraryActivity.class,
			ShopActivity.class,
			TopActivity.class,
			CategoryActivity.class,
			NewsActivity.class,
			AccountRegistrationActivity.class,
			About.class
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.side_menu_layout, null);
		
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Set before applying the pending selection, so that setSelectedButton updates the views
		// instead of storing the id again.
		mCreated = true;
		
		if (mSelectedButtonId > 0) {
			setSelectedButton(mSelectedButtonId);
		}
		
		int i;
		for (i = 0; i < ids.length; ++i) {
			// Final copies for this iteration, captured by the anonymous listener so that each
			// button keeps its own id and target class.
			final int id = ids[i];
			final Class klass = classes[i]; 
			Button button = (Button)mContentView.findViewById(id);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((BaseActivity)getActivity()).isSideMenuVisible()) {
						// Re-tapping the current section only closes the menu and starts nothing.
						if (mSelectedButtonId == id) {
							((BaseActivity)getActivity()).showSlidingMenu(false);
						} else if (klass != null) {
							setSelectedButton(id);
							Intent intent = new Intent(getActivity(), klass);
							intent.putExtra("frommenu", true);
							getActivity().startActivity(intent);
							// Finishing replaces the current screen instead of stacking it;
							// getActivity is checked again before the call.
							if (getActivity() != null)
								getActivity().finish();
						} else {
							// A null entry in classes gives a toast instead of navigation.
							Toast.makeText(getActivity(), R.string.not_yet_implemented, Toast.LENGTH_SHORT).show();
						}
					}
				}	
			});
		}
	}	
	
	public void setSelectedButton(int id) {
		// Before creation the views may not exist, so the id is only remembered; for example, an
		// early call with the shop id later selects the shop button and clears the other six.
		if (!mCreated) {
			mSelectedButtonId = id;
		} else {
			for (int i : ids) {
				Button b = (Button)mContentView.findViewById(i);
				if (i == id) {
					b.setSelected(true);
				} else {
					b.setSelected(false);
				}
			}
		}
	}
}
