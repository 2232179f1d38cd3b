/*
 * Fills a ViewPager with banner images taken from a list of Advertisable items, and fakes an
 * endless carousel by reporting 1000 times as many pages as there are banners and mapping each
 * page back by modulo. The constructor installs the pager's page listener. It jumps back to page 0
 * when the last virtual page is reached and passes every selection on to an optional
 * OnPagerChangeListener. Tapping a banner logs a "BannerClick" analytics event and, depending on
 * the advertised object, opens a category, the shop or a single book. The Timer that is passed in
 * is shared with the caller and is cancelled only when a book is opened.
 */
package ru.elrebex.booksaloud.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetro.dto.Advertisable;
import com.jalbetro.storage.BannerStorage;
import com.flurry.android.FlurryAgent;
import com.flurry.org.codehaus.jackson.map.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.category.CategoryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.fragment.CategoriesResponderFragment;
import ru.elrebex.booksaloud.models.Book;

public class BannerViewerAdapter extends PagerAdapter {

	private Activity mContext;
	private Timer mTimer;
	private List<Advertisable> lst;
	private OnPagerChangeListener mListener = null;
	/**
	 * Number of virtual pages: 3 banners give 3000 pages, numbered 0 to 2999; an empty list gives
	 * 0 pages.
	 */
	int count;
    public static final String mBannerClickEvent = "BannerClick";
	public BannerViewerAdapter(final Activity context, final ViewPager pager, List<Advertisable> lst, Timer timer) {
		mContext = context;
		mTimer = timer;
	    // The list is kept by reference but its size is read only once, so later changes to the
	    // list do not change count.
	    int actualNoOfIDs=lst.size();
		  this.lst = lst;
		  count = actualNoOfIDs*1000;
		  pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				// Reaching page count-1, for example 2999 with 3 banners, jumps straight back to
				// page 0 without animation, so the carousel never runs out of pages; the listener
				// still receives the original position.
				if(position == count-1){
					pager.setCurrentItem(0, false);
				}
				if(mListener != null){
					mListener.onPageSelected(position);
				}
			}
		  });
	}

	@Override
	public int getCount() {
		
		return count;
	}

	@Override
	public Object instantiateItem(final View collection, int position) {
		// For example, page 1004 with 3 banners gives 1004 % 3 = 2, the third banner.
		final int realPos = position % lst.size();
		ImageView imageView = new ImageView(mContext);
		Display display = mContext.getWindowManager().getDefaultDisplay();
		int x;
		// The banner height is a seventh of a screen side in pixels: at the natural rotation the
		// height is used, otherwise the width. A 720x1280 portrait screen at ROTATION_0 gives 1280
		// / 7 = 182 px.
		if (display.getRotation() == Surface.ROTATION_0) {
			x = display.getHeight() / 7;
		} else {
			x = display.getWidth() / 7;
		}
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, x);
		imageView.setLayoutParams(parms);
		// FIT_XY stretches the stored bitmap to the full width and that height, ignoring its
		// aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(BannerStorage.read(lst.get(realPos)
				.getIphone_preview()));
		final Advertisable advertisable_ = lst.get(realPos);
		imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Three cases: type "Category" opens CategoryActivity; any other item with
						// a category id opens the shop, on tablets through
						// CategoriesResponderFragment in the main activity and on phones through
						// ShopActivity; all remaining items are treated as a single book.
						if (advertisable_.getAdvertisable().getType().equals("Category")) {
		                    Map<String, String> params = new HashMap<String, String>();
		                    params.put("Category_Id", advertisable_.getAdvertisable().getCategory_id());
		                    FlurryAgent.logEvent(mBannerClickEvent, params);
		                    Intent intent = new Intent(mContext, CategoryActivity.class);
		                    intent.putExtra("url",
		                            "http://www.shop.example/api/android//categories/" + advertisable_.getAdvertisable().getCategory_id()
		                                    + ".json");
		                    mContext.startActivity(intent);
		            } else if (advertisable_.getAdvertisable().getCategory_id() != null) {
		                    if (mContext.getResources().getBoolean(R.bool.isTablet)) {
		                        CategoriesResponderFragment.openCategoryInMainActivity(
		                                mContext.getResources().getString(R.string.shop_menu),
		                                "http://www.shop.example/api/android//categories/" + advertisable_.getAdvertisable().getCategory_id() + ".json",
		                                mContext);
		                    } else {
		                        Intent intent = new Intent(mContext, ShopActivity.class);
		                        intent.putExtra("url",
		                                "http://www.shop.example/api/android//categories/" + advertisable_.getAdvertisable().getCategory_id()
		                                        + ".json");
		                        mContext.startActivity(intent);
		                    }
		            } else {

						
						Intent showBookIntent = new Intent(mContext,
								ShopBookActivity.class);
						try {
							// The advertised object is written to JSON with Jackson and read back
							// through org.json to build a Book, and its product id is copied over
							// explicitly. If any step throws, the trace is printed and the tap
							// does nothing, leaving the timer running.
							ObjectMapper mapper = new ObjectMapper();
							try {
								String json = mapper.writeValueAsString(advertisable_.getAdvertisable());
								Book book = new Book(new JSONObject(json));
								book.setProductId(advertisable_.getAdvertisable().getProduct_id());
			                    Map<String, String> params = new HashMap<String, String>();
			                    params.put("Book_Id", String.valueOf(book.getProductId()));
			                    FlurryAgent.logEvent(mBannerClickEvent, params);
								showBookIntent.putExtra("book", book);
								// A cancelled Timer cannot schedule new tasks, so its owner needs
								// a new Timer to schedule more work after returning. The category
								// branches leave the timer running.
								mTimer.cancel();
								mTimer.purge();
								mContext.startActivity(showBookIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					}
				});
		((ViewPager) collection).addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its ImageView, which is why destroyItem can remove it
		// directly.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no state of its own for this adapter.
		return null;
	}
	
	public static interface OnPagerChangeListener{
		public void onPageSelected(int position);
	}
	
	public void setOnPagerChangeListener(OnPagerChangeListener listener){
		mListener = listener;
	}

}
