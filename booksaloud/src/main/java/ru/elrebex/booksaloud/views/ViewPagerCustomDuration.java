/*
 * Swaps ViewPager's private scroller, right after construction and through reflection, for a
 * Scroller subclass that multiplies every requested scroll duration by a settable factor. The
 * replacement reuses ViewPager's own static interpolator, so the motion curve stays the same and
 * only the timing stretches or shrinks.
 */
package ru.elrebex.booksaloud.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page change animates slower (or faster) by a factor, for the banner pager.
 * ViewPager keeps its Scroller private, so a scaling one is put in its place.
 */
public class ViewPagerCustomDuration extends ViewPager {

	private ScrollerCustomDuration mScroller;

	public ViewPagerCustomDuration(Context context) {
		super(context);
		postInitViewPager();
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	private void postInitViewPager() {
		try {
			// Both field names must match the support library's ViewPager. If either lookup fails,
			// the exception is printed, mScroller stays null and setScrollDurationFactor does
			// nothing.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// sInterpolator is static, so get(null) reads it without an instance.
			mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each page change takes factor times its usual duration.
	 */
	public void setScrollDurationFactor(double factor) {
		if (mScroller != null) {
			mScroller.mScrollFactor = factor;
		}
	}

	static class ScrollerCustomDuration extends Scroller {
		/**
		 * Starts at 1, so the pager keeps its usual timing until a factor is set.
		 */
		double mScrollFactor = 1;

		ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: with factor 2.5 a 200 ms page change runs for 500 ms. The product is
			// truncated to int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}
