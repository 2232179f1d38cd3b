/*
 * A reader settings screen for font size, font family, night mode and scrolling. Each setting is
 * stored in a private SharedPreferences file through static getter and setter pairs, which other
 * code can call without the fragment. The fragment loads a local HTML page into a WebView. After
 * each page load it injects a @font-face stylesheet plus calls to the page's AudioBook JavaScript
 * object. After each change it sends the settings calls again without the stylesheet. Create the
 * fragment through newInstance, because onCreate reads the "url" argument.
 */
package ru.elrebex.booksaloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.elrebex.booksaloud.R;

/**
 * JavaScript is enabled in fillData because settings are applied by running javascript: URLs in
 * the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BookSettingsFragment extends Fragment {

	private WebView myWebView;
	private SeekBar mySeekBar;
	private Button myFontButton;
	private CompoundButton myNightModeSwitch;
	private CompoundButton myScrollSwitch;
	private TextView myFontFamily;

	private Context mContext;

	/**
	 * The stored "fontsize" index selects one of these names for AudioBook.setFontSize. The seek
	 * bar is split into fontSizes.length equal bands.
	 */
	static final String[] fontSizes = { "level1", "level2", "level3", "level4",
		"level5", "level6" };
	static final String[] fontFamilies = { "Roboto", "Georgia", "Arial",
		"Helvetica" };
	/**
	 * Index 1 is used when night mode is on and 0 otherwise. The value is passed to
	 * AudioBook.setBackground.
	 */
	static final String[] nightModes = { "light", "dark" };

	private String myUrl;

	/**
	 * onCreate reads "url" from the arguments, so a fragment built without this factory has no
	 * arguments there.
	 */
	public static BookSettingsFragment newInstance(String URL) {
		BookSettingsFragment fg = new BookSettingsFragment();
		Bundle args = new Bundle();
		args.putString("url", URL);
		fg.setArguments(args);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		View v;

		// API 14 and above use settings_layout, older versions use old_settings_layout. Both
		// layouts need every view ID looked up below, because the results are used without null
		// checks.
		if (Build.VERSION.SDK_INT >= 14) {
			v = inflater.inflate(R.layout.settings_layout, container, false);
		} else {
			v = inflater
					.inflate(R.layout.old_settings_layout, container, false);
		}

		myWebView = (WebView) v.findViewById(R.id.webview);

		mySeekBar = (SeekBar) v.findViewById(R.id.seekbar_font);

		myNightModeSwitch = (CompoundButton) v
				.findViewById(R.id.nightmode_switch);
		myFontButton = (Button) v.findViewById(R.id.font_button);
		myFontFamily = (TextView) v.findViewById(R.id.fontname);
		myScrollSwitch = (CompoundButton) v.findViewById(R.id.scroll_switch);

		// Listeners and initial values are set before fillData starts the page load.
		setEvents();
		fillData();

		return v;
	}

	private void setEvents() {
		mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps progress to a band. With max 100 and six sizes, progress 50 gives 50*6/100
				// = 3. Progress 100 gives 6, which is clamped to 5 below.
				int fontinteger = seekBar.getProgress() * fontSizes.length
						/ seekBar.getMax();
				if (fontinteger >= fontSizes.length)
					fontinteger = fontSizes.length - 1;
				setFontSize(mContext, fontinteger);
				updateWebView();
			}
		});
		// The inverse mapping puts the thumb in the middle of the stored band. With max 100 and
		// stored size 2, this gives 2*100/6 + 100/6/2 = 33 + 8 = 41, which maps back to 41*6/100 =
		// 2.
		mySeekBar
		.setProgress(getFontSize(mContext)
				* mySeekBar.getMax()
				/ fontSizes.length
				+ mySeekBar.getMax()
				/ fontSizes.length
				/ 2);
		myNightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Saves the value and then re-applies the settings, so the page background changes
				// at once.
				setNightMode(mContext,
						myNightModeSwitch.isChecked());
				updateWebView();
			}
		});

		myNightModeSwitch.setChecked(getNightMode(mContext));

		myFontButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.pick_a_font);
				builder.setItems(fontFamilies,
						new DialogInterface.OnClickListener() {
					// item is an index into fontFamilies. It is stored as-is and shown by name.
					public void onClick(DialogInterface dialog, int item) {
						setFontFamily(mContext, item);
						myFontFamily.setText(fontFamilies[item]);
						updateWebView();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		});
		// getFontFamily clamps stored values at or above the array length, which keeps this index
		// within the upper bound.
		myFontFamily.setText(fontFamilies[getFontFamily(mContext)]);

		myScrollSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The value is only saved and the page is not refreshed, since the settings script
				// does not include scrolling.
				setScrolling(mContext,
						myScrollSwitch.isChecked());
			}
		});
		myScrollSwitch.setChecked(getScrolling(mContext));

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each full page load, the @font-face stylesheet is prepended to the
				// settings calls, so the custom fonts exist before setFont runs on the new page.
				myWebView.loadUrl(getSettingsJsString(mContext, fontStyleScript));

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// Returning true for x-ripol-audiobook URLs keeps the WebView from loading them.
				// Other URLs load in the WebView as usual.
				return url.startsWith("x-ripol-audiobook");
			}
		});
	}

	private void fillData() {
		// JavaScript must be enabled for the javascript: URLs sent in setEvents and updateWebView
		// to run.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl("file://" + myUrl);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myUrl = getArguments().getString("url");
	}

	/**
	 * Sends only the settings calls, because the stylesheet was already added when the page
	 * loaded.
	 */
	public void updateWebView() {
		myWebView.loadUrl(getSettingsJsString(mContext, null));
	}

	static String nightMode(Context context) {
		return getNightMode(context) ? nightModes[1] : nightModes[0];
	}

	/**
	 * Builds a javascript: URL, with nothing prepended when addScript is null. With the defaults
	 * (size 2, family 1, night mode off) the result is
	 * javascript:AudioBook.setFont('Georgia');AudioBook.setBackground('light');AudioBook.setFontSize('level3');
	 */
	public static String getSettingsJsString(Context context, String addScript) {
		if (addScript == null) {
			addScript = "";
		}
		return "javascript:" + addScript + "AudioBook.setFont('"
				+ fontFamilies[getFontFamily(context)]
						+ "');AudioBook.setBackground('" + nightMode(context)
						+ "');AudioBook.setFontSize('"
						+ fontSizes[getFontSize(context)] + "');";
	}

	/**
	 * The SharedPreferences file name used by every getter and setter below. Other code must use
	 * this name and the same keys to see these values.
	 */
	static final String SETTINGS_STORAGE = "ru.elrebex.booksaloud.activities.settings.SETTINGS_STORAGE";
	/**
	 * Single quotes are written as \\' because this text is placed inside single-quoted JavaScript
	 * string literals in fontStyleScript.
	 */
	static final String styleStr = "    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial.ttf\\');    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-italic.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold-italic.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica.ttf\\');    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-oblique.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold-oblique.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }";
	/**
	 * Defines and immediately calls a function that builds a style element from styleStr and
	 * appends it to the page head. It sets styleSheet.cssText when window.attachEvent exists and
	 * window.opera does not; otherwise it appends a text node.
	 */
	public static final String fontStyleScript = "function fonter(){ var styleNode = document.createElement('style');   styleNode.type = \"text/css\";   if(!!(window.attachEvent && !window.opera)) {        styleNode.styleSheet.cssText = '"
			+ styleStr
			+ "';   } else {        var styleText = document.createTextNode('"
			+ styleStr
			+ "');        styleNode.appendChild(styleText);   }   document.getElementsByTagName('head')[0].appendChild(styleNode);}; fonter();";

	/**
	 * Returns 2 (level3) when unset. Stored values at or above the array length are clamped to the
	 * last size.
	 */
	public static int getFontSize(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);

		int fontsize = myPrefs.getInt("fontsize", 2);
		if (fontsize >= fontSizes.length)
			fontsize = fontSizes.length - 1;
		return fontsize;
	}

	public static void setFontSize(Context context, int fontsize) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontsize", fontsize);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

	public static int getFontFamily(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		// Returns 1 (Georgia) when unset.
		int fontfamily = myPrefs.getInt("fontfamily", 1);
		if (fontfamily >= fontFamilies.length)
			fontfamily = fontFamilies.length - 1;
		return fontfamily;
	}

	public static void setFontFamily(Context context, int fontfamily) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontfamily", fontfamily);
		editor.commit();
	}

	public static boolean getNightMode(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		// Night mode is off when never saved.
		return myPrefs.getBoolean("nightmode", false);
	}

	public static void setNightMode(Context context, boolean nightmode) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("nightmode", nightmode);
		editor.commit();
	}

	public static boolean getScrolling(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		// Scrolling is on when never saved.
		return myPrefs.getBoolean("scrolling", true);
	}

	public static void setScrolling(Context context, boolean scrolling) {
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_STORAGE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("scrolling", scrolling);
		editor.commit();
	}
}
