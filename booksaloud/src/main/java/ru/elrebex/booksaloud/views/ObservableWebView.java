/*
 * Extends WebView so that every content scroll, after the base class has handled it, is forwarded
 * as the new left and top offsets to one optional listener.
 */
package ru.elrebex.booksaloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll of its content to a callback.
 */
public class ObservableWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only one callback is held: setting another replaces it, and setting null turns reporting
		// off.
		if (mOnScrollChangedCallback != null) {
			// The old offsets are dropped; the callback gets only the new position.
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * Called with the new horizontal and vertical scroll origin.
	 */
	public static interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}
}
