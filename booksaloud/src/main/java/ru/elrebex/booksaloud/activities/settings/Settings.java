/*
 * Stores the reader's display preferences (font size index, font family index, night mode,
 * scrolling) in one SharedPreferences file and turns them into a javascript: URL that calls
 * AudioBook.setFont, setBackground and setFontSize on a page shown in a WebView. The static
 * getters and setters take a Context, so other screens can use them without this activity. Each
 * setter commits synchronously, so a following getter or getSettingsJsString call sees the new
 * value. The activity loads the page named by the "url" intent extra with JavaScript on, and
 * updateWebView re-sends the stored settings to it.
 */
package ru.elrebex.booksaloud.activities.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.BaseActivity;

public class Settings extends BaseActivity {
	/**
	 * Assigned in onCreate; updateWebView needs onCreate to have run first.
	 */
	WebView webView;

	/**
	 * Reapplies the currently stored preferences to the already loaded page, with no extra script
	 * in front of the calls.
	 */
	public void updateWebView() {
		webView.loadUrl(getSettingsJsString(this, null));
	}
	
	/**
	 * Name of the preferences file that every getter and setter below opens in mode 0,
	 * Context.MODE_PRIVATE.
	 */
	static final String SETTINGS_STORAGE = "ru.elrebex.booksaloud.activities.settings.SETTINGS_STORAGE";
	
	/**
	 * Lookup tables: the stored ints from getFontSize and getFontFamily index these arrays, so the
	 * order of entries defines what each saved number means.
	 */
	static final String [] fontSizes = new String [] {"level1","level2","level3","level4","level5","level6",};
	static final String [] fontFamilies = new String [] {"Roboto","Georgia","Arial","Helvetica",};
	/**
	 * Index 0 is used when night mode is off and index 1 when it is on.
	 */
	static final String [] nightModes = new String [] {"light", "dark"};
	static String nightMode(Context context) {
		return getNightMode(context)?nightModes[1]:nightModes[0];
	}
	/**
	 * Prepends addScript, or nothing when it is null, to three calls built from stored values.
	 * With every default in place the result is
	 * javascript:AudioBook.setFont('Georgia');AudioBook.setBackground('light');AudioBook.setFontSize('level3');.
	 * addScript is concatenated as is, directly before the first call.
	 */
	public static String getSettingsJsString(Context context, String addScript) {
		return "javascript:"+(addScript==null?"":addScript)+
				"AudioBook.setFont('"+fontFamilies[getFontFamily(context)]+
				"');AudioBook.setBackground('"+nightMode(context)+
				"');AudioBook.setFontSize('"+fontSizes[getFontSize(context)]+"');";
	}
	
	/**
	 * Defaults to index 2 ("level3") when nothing is stored. A stored value at or past the table
	 * length is cut to the last index, so 9 becomes 5.
	 */
	public static int getFontSize(Context context) {
		int fontSize = context.getSharedPreferences(SETTINGS_STORAGE, 0).getInt("fontsize", 2);
		if (fontSize >= fontSizes.length) fontSize = fontSizes.length - 1;
		return fontSize;
	}
	
	/**
	 * Stores the index without a range check; getFontSize clamps large values when reading. commit
	 * writes before returning.
	 */
	public static void setFontSize(Context context, int fontSize) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_STORAGE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontsize", fontSize);
		editor.commit();
	}
	
	public static int getFontFamily(Context context) {
		// Defaults to index 1 ("Georgia"). A stored 7 is cut to 3, the last entry.
		int fontFamily = context.getSharedPreferences(SETTINGS_STORAGE, 0).getInt("fontfamily", 1);
		if (fontFamily >= fontFamilies.length) fontFamily = fontFamilies.length - 1;
		return fontFamily;
	}
	
	public static void setFontFamily(Context context, int family) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_STORAGE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fontfamily", family);
		editor.commit();
	}
	
	/**
	 * When never set, night mode is off and the page gets the "light" background.
	 */
	public static boolean getNightMode(Context context) {
		return context.getSharedPreferences(SETTINGS_STORAGE, 0).getBoolean("nightmode", false);
	}
	
	public static void setNightMode(Context context, boolean nightmode) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_STORAGE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("nightmode", nightmode);
		editor.commit();
	}
	
	/**
	 * Defaults to on when nothing is stored.
	 */
	public static boolean getScrolling(Context context) {
		return context.getSharedPreferences(SETTINGS_STORAGE, 0).getBoolean("scrolling", true);
	}
	
	public static void setScrolling(Context context, boolean scrolling) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_STORAGE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("scrolling", scrolling);
		editor.commit();
	}

	static final String styleStr = "    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial.ttf\\');    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-italic.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold-italic.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica.ttf\\');    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-oblique.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold-oblique.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }";
	/**
	 * Defines and immediately calls a function that creates a style element holding styleStr and
	 * appends it to the page head. When window.attachEvent exists and window.opera does not, the
	 * CSS goes in through styleSheet.cssText; otherwise it is added as a text node. styleStr is
	 * embedded once for each branch.
	 */
	public static final String fontStyleScript = "function fonter(){ var styleNode = document.createElement('style');   styleNode.type = \"text/css\";   if(!!(window.attachEvent && !window.opera)) {        styleNode.styleSheet.cssText = '"+
				styleStr+
				"';   } else {        var styleText = document.createTextNode('"+
				styleStr+
				"');        styleNode.appendChild(styleText);   }   document.getElementsByTagName('head')[0].appendChild(styleNode);}; fonter();";

	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API level 14 and later get settings_layout, older ones old_settings_layout. If inflation
		// throws, a garbage collection is requested and inflation is tried once more; a second
		// failure is not caught.
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				setContentView(R.layout.settings_layout);
			} else {
				setContentView(R.layout.old_settings_layout);
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
			Runtime.getRuntime().gc();
			if (Build.VERSION.SDK_INT >= 14) {
				setContentView(R.layout.settings_layout);
			} else {
				setContentView(R.layout.old_settings_layout);
			}
		}
		initSlideMenu();
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setLogo(R.drawable.logo_settings_light);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_dark_bg));		
		getSupportActionBar().setTitle(R.string.settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The page path comes from the url extra and is opened as a local file. JavaScript is
		// enabled before loading so the javascript: URLs from updateWebView can run.
		String url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file://"+url);
		SeekBar seekFont  = (SeekBar) findViewById(R.id.seekbar_font);
		
		CompoundButton nightmodeSwitch = (CompoundButton) findViewById(R.id.nightmode_switch);
		
		Button fontNameButton = (Button) findViewById(R.id.font_button);
		TextView fontName = (TextView) findViewById(R.id.fontname);
		
		CompoundButton scrollSwitch = (CompoundButton) findViewById(R.id.scroll_switch);
	}

	@Override
	protected boolean showFilters() {
		return false;
	}
	
	@Override
	protected boolean showSearch() {
		return false;
	}
	
	@Override
	protected String getSpinnerTitle() {
		return "";
	}
	
	@Override
	public int menuButtonId() {
		return R.id.side_menu_library_button;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Home closes this screen; any other item goes to BaseActivity and its result is returned.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
