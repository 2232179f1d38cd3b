/*
 * Builds the about page as one HTML string, holding the escaped application name and the package's
 * version name, and hands it to the WebViewFragment base through setContent during onCreate.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;

import ru.elrebex.booksaloud.R;

/**
 * The about screen's content: the application's name and version in the WebViewFragment.
 */
public class AboutFragment extends WebViewFragment {

	public AboutFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty if the package lookup throws, so the page then shows an empty paragraph
		// under the name.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setContent("<html><body><h2>" + Html.escapeHtml(getString(R.string.app_name)) + "</h2><p>" + version + "</p></body></html>");
	}
}
