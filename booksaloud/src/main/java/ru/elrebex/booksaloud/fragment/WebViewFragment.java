/*
 * Shows an HTML string in a WebView. setContent must be called before onActivityCreated, which
 * loads the stored string as UTF-8 HTML with no base URL.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.elrebex.booksaloud.R;

/*
 This fragment is used to host the webview with the about the application
 information.
 */
public class WebViewFragment extends Fragment {

	private View mContentView;
	private WebView mWebView;
	private String mContent;

	public WebViewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.webview_fragment_layout, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView = (WebView) mContentView.findViewById(R.id.about_web_view);
		mWebView.loadDataWithBaseURL(null, mContent, "text/html; charset=utf-8", "utf-8", null);
	}

	/**
	 * Content set after onActivityCreated is not loaded, and the string is not kept across
	 * recreation.
	 */
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
}
