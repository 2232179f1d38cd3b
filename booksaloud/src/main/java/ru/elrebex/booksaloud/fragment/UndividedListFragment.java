/*
 * Shows a list or grid of items, whose layout is chosen by the caller through viewId, and can
 * place a rotating ad banner above it. Ads are fetched through RESTService and parsed in
 * onRESTResult into the shared BannerStorage. Their preview images are then downloaded, and once
 * every image is stored, bindAds wires the banner. In portrait the banner is a ViewPager that a
 * Timer advances every 20 seconds. In landscape it is one large image with a list of the remaining
 * ads beside it. The nested UndividedList and UndividedGrid can swallow move gestures and cap how
 * far they overscroll vertically.
 */
package ru.elrebex.booksaloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalbetro.connetion.Request;
import com.jalbetro.connetion.RequestCallback;
import com.jalbetro.dto.Advertisable;
import com.jalbetro.storage.BannerStorage;
import com.flurry.android.FlurryAgent;
import com.flurry.org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.adapters.BannerViewerAdapter;
import ru.elrebex.booksaloud.adapters.ShopBooksAdapter;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;
import ru.elrebex.booksaloud.views.ViewPagerCustomDuration;

/**
 * Only viewId is written to the saved state, so a fragment rebuilt through the no-argument
 * constructor has no adapter and has banner and hideBanner false until they are set again.
 */
@SuppressLint("ValidFragment")
public class UndividedListFragment extends RESTResponderFragment {

	ProgressBar progressBar;
	int dirtection = 1;
	/**
	 * Remembers a showProgress call made before the view existed, so that onCreateView can apply
	 * it when the progress bar is inflated.
	 */
	boolean shouldStartProgress;
	ViewPagerCustomDuration viewpager;
	private View mHeader;
	private ListView verticalAdView;
	private ImageView verticalImageAd;
	Timer timer;
	/**
	 * Pager position, written both by the page-change listener and by the auto-advance timer.
	 */
	private int curTab = 0;
	/**
	 * Holds the BannerStorage list set by bindAds; click handlers and AdvertAdapter index into it.
	 */
	private List<Advertisable> images;

	/**
	 * Looks the bar up again from the current view on each call; with no view yet it only sets the
	 * flag.
	 */
	public void showProgress() {
		if (getView() != null)
			progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		if (progressBar == null) {
			shouldStartProgress = true;
		} else {
			progressBar.setVisibility(View.VISIBLE);
			shouldStartProgress = false;
		}
	}

	public void hideProgress() {
		// Clears the flag first, so a view created later starts with the bar invisible even if no
		// bar was found now.
		shouldStartProgress = false;
		if (getView() != null)
			progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
	}

	public UndividedListFragment() {

	}

	/**
	 * viewId is the layout resource to inflate, and banner decides whether the ad header is
	 * attached to it.
	 */
	public UndividedListFragment(ArrayAdapter adapter, int viewId, boolean banner) {
		this();
		this.viewId = viewId;
		this.adapter = adapter;
		this.banner = banner;
	}

	public UndividedListFragment(ArrayAdapter adapter, int viewId, boolean banner, boolean hideAdvert) {
		this();
		this.viewId = viewId;
		this.adapter = adapter;
		this.banner = banner;
		// With hideAdvert true the header is still attached and ads are still loaded, but bindAds
		// does not switch the banner views to visible.
		hideBanner = hideAdvert;
	}

	/**
	 * With a live view the adapter is bound at once; otherwise onViewCreated binds it once the
	 * view exists.
	 */
	public void setAdapter(ArrayAdapter adapter) {
		this.adapter = adapter;
		View view = getView();
		if (view != null)
			refreshAdapter(view.findViewById(R.id.content_list));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("viewId", viewId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	int viewId = 0;
	ArrayAdapter adapter;
	private boolean hideBanner;
	private boolean isTablet, banner;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
        // Restores the layout id after recreation, when the constructor that set it is not used.
        if (savedInstanceState != null && savedInstanceState.containsKey("viewId"))
            viewId = savedInstanceState.getInt("viewId");
        // Inflated with no parent because it is attached below, either as a list header or as a
        // child of a tablet container.
        mHeader = inflater.inflate(R.layout.banner_pager_fragment, null);
        View view = null;
        boolean didSuccessLoad = false;
        // retry inflating after a GC until the layout fits in memory
        while (didSuccessLoad == false) {
            try {
                view = inflater.inflate(viewId, null, false);
                didSuccessLoad = true;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                Runtime.getRuntime().gc();
            }
        }
        // Must follow the header inflation, since it looks up the banner views inside mHeader.
        getAdView();
        if (!isTablet) {
            // On phones content_list must be a ListView for this cast, and the header scrolls with
            // the rows.
            ListView lv = (ListView) view.findViewById(R.id.content_list);
            if (lv != null && banner)
                lv.addHeaderView(mHeader);
        } else {
            View lv = view.findViewById(R.id.shop_list_adView);
            if (lv != null && banner)
                ((ViewGroup) lv).addView(mHeader);
        }

        // Applies any progress state that was requested before this view existed.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        if (progressBar != null) {
            if (shouldStartProgress)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.INVISIBLE);
        }

        return view;
    }

	/**
	 * Picks the banner form by orientation and sizes it to a 3:1 strip. Landscape shows the
	 * first-ad image and ad list and hides the pager, while portrait drops the landscape
	 * references and uses the pager.
	 */
	private void getAdView() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mHeader.findViewById(R.id.first_ad_item_image).setVisibility(View.VISIBLE);
			mHeader.findViewById(R.id.ad_list).setVisibility(View.VISIBLE);
			verticalAdView = (ListView) mHeader.findViewById(R.id.ad_list);
			verticalImageAd = (ImageView) mHeader.findViewById(R.id.first_ad_item_image);
			mHeader.findViewById(R.id.viewpager).setVisibility(View.GONE);
		} else {
			verticalAdView = null;
			verticalImageAd = null;
			viewpager = (ViewPagerCustomDuration) mHeader.findViewById(R.id.viewpager);
		}

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		int x = display.getWidth(); // deprecated

		// Tablets use the shorter screen side. Example: a 1280x800 landscape screen gives x = 800,
		// an image of 750x266 and a side list 1280-750 = 530 wide.
		if (isTablet)
			x = display.getHeight() < x ? display.getHeight() : x;

		LinearLayout.LayoutParams layoutParams = null;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			layoutParams = new LinearLayout.LayoutParams(x - 50, x / 3);
			verticalImageAd.setLayoutParams(layoutParams);
			verticalImageAd.setBackgroundResource(R.drawable.banner_bg1);
		}
		// The side list takes whatever width the 50-pixel-narrower image leaves, at the same
		// height as the image.
		LinearLayout.LayoutParams layoutParamsForVerticalList = new LinearLayout.LayoutParams(display.getWidth() - (x - 50), x / 3);
		if (verticalAdView != null && verticalAdView.getVisibility() == View.VISIBLE) {
			verticalAdView.setLayoutParams(layoutParamsForVerticalList);
			verticalAdView.setBackgroundResource(R.drawable.banner_bg1);
		}
		if (viewpager != null) {
			layoutParams = new LinearLayout.LayoutParams(x, x / 3);
			viewpager.setLayoutParams(layoutParams);
			viewpager.setBackgroundResource(R.drawable.banner_bg1);
			viewpager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the parent list from taking horizontal swipes; returning false still
					// lets the pager handle the event.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			viewpager.setScrollDurationFactor(5);

		}
	}

	/**
	 * Any content view that is not a ListView is cast to GridView and then gets its column count.
	 */
	void refreshAdapter(View content) {
		if (adapter != null && content != null) {
			if (content instanceof ListView)
				((ListView) content).setAdapter(adapter);
			else {
				((GridView) content).setAdapter(adapter);
				setNumberColumnsIfTablet();
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs a live view, and on tablets content_list must be a GridView. Portrait uses 4 columns
	 * and landscape uses 7.
	 */
	private void setNumberColumnsIfTablet() {
		GridView content = (GridView) getView().findViewById(R.id.content_list);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			content.setNumColumns(4);
		else
			content.setNumColumns(7);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View content = view.findViewById(R.id.content_list);
		if (content != null)
			refreshAdapter(content);

	}

	public View getListView() {
		// Returns null before the view is created or after it is destroyed.
		return getView() == null ? null : getView().findViewById(R.id.content_list);
	}

	/**
	 * ListView that ignores move events while allowScroll is false and caps vertical overscroll
	 * when an overscroll header is set.
	 */
	public static class UndividedList extends ListView {
		boolean allowScroll = true;
		boolean isTrimming = false;

		public UndividedList(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public UndividedList(Context context, AttributeSet attrs) {
			super(context, attrs);
			initList();
		}

		public UndividedList(Context context) {
			super(context);
			initList();
		}

		public void setAllowScroll(boolean allow) {
			allowScroll = allow;
		}

		void initList() {
			// Get the density of the current display
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float density = metrics.density;
			// Converts 200 dp to pixels; at a density of 2.0 this gives 400.
			mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
		}

		/**
		 * Y of the previous touch event, starting at -1 before any event.
		 */
		float prevY = -1;

		@Override
		@SuppressLint("NewApi")
		public boolean dispatchTouchEvent(MotionEvent ev) {

			float pY = prevY;
			prevY = ev.getY();
			// While scrolling is off, move events are consumed unless the finger moves down (for
			// example from y 100 to 120) and an overscroll header exists.
			if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowScroll) {
				if (getOverscrollHeader() != null && pY < prevY)
					return super.dispatchTouchEvent(ev);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		@SuppressLint("NewApi")
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent) {
			// With an overscroll header the vertical limit becomes mMaxYOverscrollDistance instead
			// of the value passed in.
			if (getOverscrollHeader() != null)
				return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance,
						isTouchEvent);
			else
				return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}

		private int mMaxYOverscrollDistance;
		private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			try {
				super.onLayout(changed, l, t, r, b);
				// isTrimming flips on successive layouts; the normal path only posts the flag set,
				// so the next layout clears it.
				if (!isTrimming) {
					Handler hndl = new Handler();
					hndl.post(new Runnable() {

						@Override
						public void run() {
							isTrimming = true;
						}
					});
				} else
					isTrimming = false;
			} catch (Exception e) {
				// On a layout failure the code requests a collection and retries the layout, and
				// only this path posts trimCells after it.
				Runtime.getRuntime().gc();
				try {
					super.onLayout(changed, l, t, r, b);
					if (!isTrimming) {
						Handler hndl = new Handler();
						hndl.post(new Runnable() {
							@Override
							public void run() {
								isTrimming = true;
								trimCells();
							}
						});
					} else
						isTrimming = false;
				} catch (Throwable thr) {
					thr.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		/**
		 * Uses the first visible child's height as the row height (0 with no rows) and lets
		 * ShopBooksAdapter.trimEmptyRows decide from it and the list height whether scrolling
		 * stays on; the scrollbar follows that result.
		 */
		void trimCells() {
			int cellHeight = 0;
			if (getCount() < 1)
				cellHeight = 0;
			else if (getChildAt(0) == null)
				cellHeight = 0;
			else
				cellHeight = getChildAt(0).getHeight();
			ListAdapter adapt = getAdapter();
			if (adapt != null && adapt instanceof ShopBooksAdapter) {
				ShopBooksAdapter bAdapter = (ShopBooksAdapter) adapt;
				allowScroll = bAdapter.trimEmptyRows(cellHeight, getHeight());
				if (!allowScroll) {
					setVerticalScrollBarEnabled(false);
				} else
					setVerticalScrollBarEnabled(true);
			}
		}
	}

	/**
	 * Grid form of the same idea. A downward move passes through without needing an overscroll
	 * header, and vertical overscroll is always capped.
	 */
	public static class UndividedGrid extends GridView {
		boolean allowScroll = true;
		boolean isTrimming = false;

		public UndividedGrid(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initList();
		}

		public UndividedGrid(Context context, AttributeSet attrs) {
			super(context, attrs);
			initList();
		}

		public UndividedGrid(Context context) {
			super(context);
			initList();
		}

		public void setAllowScroll(boolean allow) {
			allowScroll = allow;
		}

		private int mMaxYOverscrollDistance;
		private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

		void initList() {
			// Get the density of the current display
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float density = metrics.density;
			mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
		}

		float prevY = -1;

		@Override
		@SuppressLint("NewApi")
		public boolean dispatchTouchEvent(MotionEvent ev) {
			float pY = prevY;
			prevY = ev.getY();
			if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowScroll) {
				if (pY < prevY)
					return super.dispatchTouchEvent(ev);
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		@SuppressLint("NewApi")
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
				int maxOverScrollY, boolean isTouchEvent) {
			// Unlike the list, the cap applies whether or not an overscroll header is set.
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance,
					isTouchEvent);
		}
	}

	/**
	 * The activity calls this only when it handles configuration changes itself, so the fragment
	 * is not rebuilt. Tablets re-size columns and the header, then ads are rebound from the cache
	 * or fetched again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (isTablet) {
			 setNumberColumnsIfTablet();
            getAdView();
		}
		if (!BannerStorage.isEmpty())
			bindAds();
		else
			loadAds();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the banner views so that they reappear only once bindAds runs; with banner false
		// they stay hidden.
		if (viewpager != null)
			viewpager.setVisibility(View.GONE);
		if (verticalAdView != null)
			verticalAdView.setVisibility(View.GONE);
		if (banner) {
			if (!BannerStorage.isEmpty())
				bindAds();
			else
				loadAds();
		}
	}

	private void loadAds() {
		Intent intent = new Intent(getActivity(), RESTService.class);
		String url = String.format("http://api.audiobooks.example/api/android/ad.json");
		intent.setData(Uri.parse(url));

		Bundle params = new Bundle();

		// Sends an empty parameter bundle along with the receiver that routes the reply back to
		// this fragment.
		intent.putExtra(RESTService.EXTRA_PARAMS, params);
		intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, getResultReceiver());
		// the response arrives in onRESTResult
		getActivity().startService(intent);
	}

	@Override
	public void onRESTResult(int code, String result) {
		// Only a 200 reply with a body replaces the cache. Both the ad list and the stored bitmaps
		// are cleared before parsing, and each item of the items array is mapped by Jackson.
		if (code == 200 && result != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				JSONArray arr = new JSONObject(result).getJSONArray("items");
				BannerStorage.getAdvertisableList().clear();
				BannerStorage.clear();
				for (int i = 0; i < arr.length(); i++) {
					Advertisable advertisable = mapper.readValue(arr.getJSONObject(i).toString(), Advertisable.class);
					BannerStorage.getAdvertisableList().add(advertisable);
				}
			} catch (JSONException e) {
				// A parse error stops the loop but loadImages still runs, so if the third item
				// fails, the first two ads are kept.
				Log.e("BooksAloud", e.getMessage());
			} catch (IOException e) {
				Log.e("BooksAloud", e.getMessage());
			}

			loadImages();
		}
	}

	private void loadImages() {
		for (Advertisable advertisable : BannerStorage.getAdvertisableList()) {
			// Starts one download per ad, each keyed by its preview URL.
			Request.getBinaryResource(advertisable.getIphone_preview(), new RequestCallback() {

				@Override
				public void onSuccess(Bitmap result, String url) {
					BannerStorage.store(url, result);
					// Binds once the stored bitmaps reach the ad count; with 3 ads this happens on
					// the third success. A failed download only logs, so this path then does not
					// bind.
					if (BannerStorage.length() >= BannerStorage.getAdvertisableList().size()) {
						try {
							bindAds();
						} catch (NullPointerException e) {
						}
					}
				}

				@Override
				public void onFailure(String errorMessage) {
					Log.e("BooksAloud", errorMessage);
				}
			});
		}
	}

	private void bindAds() {
		// In portrait verticalImageAd is null and the pager is shown; in landscape the image and
		// side list are shown.
		if (!hideBanner) {
			if (verticalImageAd == null)
				viewpager.setVisibility(View.VISIBLE);
			else
				verticalImageAd.setVisibility(View.VISIBLE);

			if (verticalAdView != null)
				verticalAdView.setVisibility(View.VISIBLE);
		}
		images = BannerStorage.getAdvertisableList();

		if (viewpager != null) {
			// A cancelled Timer cannot be reused, so a new one is made each bind and the old one
			// is stopped so two timers never advance the pager.
			if (timer != null)
				timer.cancel();
			timer = new java.util.Timer();
			BannerViewerAdapter adap = new BannerViewerAdapter(getActivity(), viewpager, images, timer);

			adap.setOnPagerChangeListener(new BannerViewerAdapter.OnPagerChangeListener() {

				@Override
				public void onPageSelected(int position) {

					curTab = position;

				}
			});

			viewpager.setAdapter(adap);

			curTab = 0;
			viewpager.setCurrentItem(curTab);
			// First tick at 0 ms delay and then every 20000 ms, each posted to the UI thread. With
			// 4 ads, curTab wraps from 3999 back to 0.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (UndividedListFragment.this.getActivity() != null)
						UndividedListFragment.this.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								curTab++;
								if (curTab >= images.size() * 1000 - 1)
									curTab = 0;
								viewpager.setCurrentItem(curTab);
							}
						});
				}

			}, 0, 20000);
		}
		// In landscape the first ad fills the large image, and a click on it opens ad 0.
		if (verticalImageAd != null && verticalImageAd.getVisibility() == View.VISIBLE) {
			Bitmap bitmap = BannerStorage.read(images.get(0).getIphone_preview());
			verticalImageAd.setImageBitmap(bitmap);
			advertiseBannerClick(verticalImageAd, 0);
		}

		if (verticalAdView != null && verticalAdView.getVisibility() == View.VISIBLE) {
			// The side list shows the ads after the first, one row per ad.
			AdvertAdapter adap = new AdvertAdapter(getActivity(), R.layout.adview_list_item);
			verticalAdView.setAdapter(adap);
		}
	}

	/**
	 * The position indexes images at click time. A category ad does nothing on phones, while on
	 * tablets it logs the category and opens the category URL.
	 */
	private void advertiseBannerClick(View view, final int position) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Advertisable advertisable_ = images.get(position);

				if (advertisable_.getAdvertisable().getCategory_id() != null) {
					if (!getActivity().getResources().getBoolean(R.bool.isTablet))
						return;
					Map<String, String> params = new HashMap<String, String>();
					params.put("Category_Id", advertisable_.getAdvertisable().getCategory_id());
					FlurryAgent.logEvent("BannerClick", params);
					CategoriesResponderFragment.openCategoryInMainActivity(getResources().getString(R.string.shop_menu), "http://api.audiobooks.example/api/android/"
							+ "/categories" + "/" + advertisable_.getAdvertisable().getCategory_id() + ".json", getActivity());
				} else {
					Intent intent = new Intent(getActivity(), ShopBookActivity.class);
					try {
						ObjectMapper obj = new ObjectMapper();

						try {
							// Builds a Book by serialising the ad payload with Jackson and parsing
							// it back as a JSONObject. Any exception is printed and no screen is
							// opened.
							String string = obj.writeValueAsString(advertisable_.getAdvertisable());
							JSONObject object = new JSONObject(string);
							Book book = new Book(object);
							book.setProductId(advertisable_.getAdvertisable().getProduct_id());

							Map<String, String> params = new HashMap<String, String>();
							params.put("Book_Id", String.valueOf(book.getProductId()));
							FlurryAgent.logEvent("BannerClick", params);
							intent.putExtra("book", book);
							getActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Has no backing items of its own; getCount follows the current images list, so the row count
	 * always equals the ad count.
	 */
	private class AdvertAdapter extends ArrayAdapter<Advertisable> {
		private Context mContext;
		private int mLayout;
		private List<Advertisable> mList;

		public AdvertAdapter(Context context, int rowLayout) {
			super(context, rowLayout);
			mContext = context;
			mLayout = rowLayout;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Advertisable getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call and does not reuse convertView.
			final View view = inf.inflate(mLayout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView_item);
			int realPos = position % images.size();
			// the first banner is shown separately in verticalImageAd
			if (realPos != 0) {

				// The row height is a third of the list width; a 530-pixel-wide list gives 176.
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(verticalAdView.getWidth(), Long.valueOf(Math.round(verticalAdView.getWidth() / 3))
						.intValue());
				imageView.setLayoutParams(parms);
				Bitmap bitmap = BannerStorage.read(images.get(realPos).getIphone_preview());
				imageView.setImageBitmap(bitmap);

				advertiseBannerClick(imageView, realPos);
			}
			return view;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-advance while paused; onResume builds a new timer through bindAds.
		if (timer != null)
			timer.cancel();
	}
}
