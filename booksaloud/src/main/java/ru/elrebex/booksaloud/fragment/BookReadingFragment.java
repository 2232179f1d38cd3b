package ru.elrebex.booksaloud.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.settings.Settings;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.views.ObservableWebView;

@SuppressLint("NewApi")
public class BookReadingFragment extends Fragment {
	private Book myBook;
	/**
	 * Scheme the page uses to message this fragment; URLs with it are intercepted rather than
	 * loaded, and their host names the command.
	 */
	public static final String cURLScheme = "x-ripol-audiobook";

	// Commands
	
	private static final String cCommandStartPlayback = "startPlayback";
	/**
	 * Hosts compared with the word after '//' in an intercepted URL; seekto, additions, trojan,
	 * checkbm and removeparagraphfrombm are matched by literal strings instead.
	 */
	private static final String cCommandContentReady = "contentReady";
	private static final String cCommandContinuePlayback = "continuePlayback";
	private static final String cCommandNextChapter = "nextChapter";
	private static final String cCommandPreviousChapter = "previousChapter";
	private static final String cCommandScrolled = "scrolled";
	private static final String cCommandContents = "contents";
	private static final String cCommandAddBookmark = "addBookmark";
    /**
     * Host of the reply carrying the chapter's timestamps; the trojan step builds that URL from
     * this constant, so request and handler share one name.
     */
    private static final String timeStampsCmd = "timeStampsCmd";
	
	// Javascript methods
	
	private static final String cJSStartPlayback = "AudioBook.startPlayback();";
	/**
	 * Prefixes completed with a paragraph number and ');' before loading, e.g.
	 * AudioBook.continuePlayback(7);.
	 */
	private static final String cJSContinuePlaybackPattern = "AudioBook.continuePlayback(";
	private static final String cJSScrollToParagraphPattern = "AudioBook.scrollToParagraph(";
	/**
	 * Has no trailing semicolon because the trojan step concatenates it into a larger expression
	 * and appends its own.
	 */
	private static final String cJSGetTimestamps = "AudioBook.getTimestamps()";
	
	// Views
	
	private Button mNextChapterBtn;
	private Button mPrevChapterBtn;
	/**
	 * Public so other classes can reach the page; a new one is created in every onCreateView.
	 */
	public ObservableWebView myWebView;
	/**
	 * Add and remove bookmark controls; each handler sets one VISIBLE and the other GONE.
	 */
	View addBMView;
	View disableBMView ;
	
	// Variables
	
	int currentChapter;
	boolean didPausePlayer;
	String js_addition;
	/**
	 * Zero-based paragraph being played, taken from startPlayback/continuePlayback and used as the
	 * origin for the next scroll.
	 */
	int currentParagraph;
	/**
	 * Millisecond offsets per paragraph from getTimestamps; null until the timestamps reply
	 * arrives, and again after startPlayChapter.
	 */
	List<Integer> timeStamps = null;
	boolean didScroll;
	/**
	 * True once the user drags the page, so checkbm tests the paragraph at the view instead of the
	 * playing one; playback messages and chapter changes reset it.
	 */
	boolean touchedWeb ;
	/**
	 * Pending auto-scroll; every reschedule cancels the previous Timer first, so at most one
	 * continuePlayback is queued.
	 */
	Timer scrollTimer = null;
	Timer hideControlsTimer = null;
	/**
	 * Paragraph to jump to once timestamps arrive; -1 means none, and it is cleared after one use.
	 */
	int paragraphToSeek = -1;
	boolean didPlayChapter = false;
	/**
	 * Set in the trojan step; until then scroll events send no checkbm, since the load sequence
	 * has not reached the page helpers.
	 */
	boolean didLoadDocument = false;
	
	// Bookmarks
	static final String booksPrefs = "ru.elrebex.booksaloud.activities.library.BookReadingActivity.BOOKS_PREFS_";
	static final String bookmarksPrefs = "ru.elrebex.booksaloud.activities.library.BookReadingActivity.BOOKS_MARKS";
	
	
    /**
     * Values go into the arguments so they survive fragment recreation; a paragraphNum below 0
     * requests no seek, because the seek runs only for paragraphToSeek >= 0.
     */
    public static BookReadingFragment newInstance(Book myBook, int chapterNumber, int paragraphNum){
    	BookReadingFragment brf = new BookReadingFragment();
    	
    	Bundle args = new Bundle();
    	
        args.putParcelable("book", myBook);
        args.putInt("chapter", chapterNumber);
        args.putInt("paragraph", paragraphNum);
        brf.setArguments(args);
        
    	return brf;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.myBook = getArguments().getParcelable("book");
    	this.currentChapter = getArguments().getInt("chapter");
    	this.paragraphToSeek = getArguments().getInt("paragraph");
    	
		// Read .js-additions from file
		try {
			// The whole raw script is read once per fragment and sent after every page load; if
			// reading fails, js_addition stays null and the error is only logged.
			InputStream is = getResources().openRawResource(R.raw.js_additions);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			js_addition = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
	public void onStart() {
		// Both lifecycle callbacks cast the host, so this fragment works only inside
		// LibraryBookActivityNew; any other host throws ClassCastException.
		super.onStart();
		FlurryAgent.logEvent("screenReadingBookView");
		((LibraryBookActivityNew)getActivity()).initReadingButtons();
    }

    public void onStop() {
       super.onStop();
       
       ((LibraryBookActivityNew)getActivity()).hideChapterButtons();
       
       FlurryAgent.endTimedEvent("screenReadingBookView");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        ((LibraryBookActivityNew)getActivity()).initReadingButtons();		
        // Built in code rather than inflated, and returned as the fragment's whole view.
        myWebView = new ObservableWebView(getActivity());
		
		
		View.OnTouchListener onControlsTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only drags count as user scrolling; returning false lets the WebView still
				// handle every touch itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					didScroll = true;
					touchedWeb = true;
				}
				
				return false;
			}
			
		};
		myWebView.setOnTouchListener(onControlsTouchListener);
		
		// WebViewClient
		
		final Pattern paragraphPattern = Pattern.compile("(?<=//)[\\w]+");
		// Each value after an '=' becomes a param in URL order, so the same URL gives ["12"];
		// percent signs are kept, which is why values are URL-decoded where they are used.
		final Pattern paramsPattern = Pattern.compile("(?<==)[\\w\\d.:%]+");
		
		WebViewClient m = new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
		        // Posted so the injection runs after this callback returns; the navigation at the
		        // end of the script comes back as the additions command, the next step.
		        new Handler().post(new Runnable() {
                    @Override public void run() { 
						String jsCall = Settings.getSettingsJsString(getActivity(), js_addition) + "document.location='"+cURLScheme+"://additions';";
						myWebView.loadUrl(jsCall);
                    }
		        });

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);

				try {
					boolean didParse = false;
					// A URL without a scheme makes getScheme() return null and throws here; the
					// catch below then reports it as handled.
					if (Uri.parse(url).getScheme().equals(cURLScheme)) {
						final Matcher m = paragraphPattern.matcher(url);
						if (m.find()) {
							String cmd = m.group();
							ArrayList<Object> params = new ArrayList<Object>();
							
							Matcher mp = paramsPattern.matcher(url);
							String param = null;
							while (mp.find()) {
								param = mp.group();
								if (param != null) {
									params.add(param);
								}
							}
							
							// scrolled, seekto and contents are consumed without any action;
							// contents is matched with endsWith.
							if (cmd.equals(cCommandScrolled)) {
								// Nothing to do
							}
							else if (cmd.equals("seekto")) {
								final int pos = Integer.parseInt(URLDecoder.decode(params.get(0).toString(), "UTF-8"));
								
								if (pos != currentParagraph) {
									
								}
							} else if (cmd.equals("additions")) {
								
						        // Second step: injects @font-face rules for Arial and Helvetica
						        // from the app assets, then navigates to trojan for the third
						        // step.
						        new Handler().post(new Runnable() {
				                    @Override public void run() { 
				                    	try {
	                                    	String jsCall =  Settings.getSettingsJsString(getActivity(), "function fonter(){ var styleNode = document.createElement('style');   styleNode.type = \"text/css\";   if(!!(window.attachEvent && !window.opera)) {        styleNode.styleSheet.cssText = '    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial.ttf\\');    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-italic.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold-italic.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica.ttf\\');    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-oblique.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold-oblique.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }';   } else {        var styleText = document.createTextNode('    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial.ttf\\');    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-italic.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Arial\";         src:url(\\'file:///android_asset/fonts/arial-bold-italic.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica.ttf\\');    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold.ttf\\');        font-weight: bold;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-oblique.ttf\\');        font-style: italic, oblique;    }    @font-face {         font-family:\"Helvetica\";         src:url(\\'file:///android_asset/fonts/helvetica-bold-oblique.ttf\\');        font-weight: bold;        font-style: italic, oblique;    }');        styleNode.appendChild(styleText);   }   document.getElementsByTagName('head')[0].appendChild(styleNode);}; fonter();") + "document.location='"+cURLScheme+"://trojan';";
	    									myWebView.loadUrl(jsCall);
				                    	} catch (Throwable t) {
				                    		t.printStackTrace();
				                    	}
				                    }
				                });
								
							} else if (cmd.equals(cCommandPreviousChapter)) {
								// A chapter switch reloads the page, which restarts the whole
								// sequence from onPageFinished.
								startPlayChapter(currentChapter - 1);
							} else if (cmd.endsWith(cCommandContents)) {
								
							} else if (cmd.equals(cCommandNextChapter)) {
								startPlayChapter(currentChapter + 1);
							} else if (cmd.equals("trojan")) {
								// Third step: the document is ready, so scroll checks are enabled,
								// and the page is asked to send its timestamps back as the query
								// of a timeStampsCmd URL.
								didLoadDocument = true;
								String jsCall = "document.location='"+cURLScheme+"://"+timeStampsCmd+"?timestamps='+"+cJSGetTimestamps+";";
								myWebView.loadUrl("javascript:"+jsCall);
							} else if (cmd.equals(cCommandStartPlayback) || cmd.equals(cCommandContinuePlayback)) {
								// Playback has taken over the position, so checkbm goes back to
								// testing currentParagraph.
								touchedWeb = false;
								
								parsePlaybackDate(params.get(0).toString());
								
								parsePlaybackDate(params.get(1).toString());
								// The third param is decremented unless it is zero: 3 becomes 2,
								// and 0 stays 0.
								currentParagraph = Integer.parseInt(params.get(2).toString());
								
								if (currentParagraph != 0) {
									currentParagraph = currentParagraph - 1;
								}
								
								// Schedules the scroll to the next paragraph from the new
								// position.
								startScrollTimerFromCurrent();								
							} else if (cmd.equals("removeparagraphfrombm")) {
								// Removes by the paragraph the page reports, not by
								// currentParagraph.
								final int pos = Integer.parseInt(URLDecoder.decode(params.get(0).toString(), "UTF-8"));
								removeBookMark(getActivity(), myBook, currentChapter, pos);
								addBMView.setVisibility(View.VISIBLE);
								disableBMView.setVisibility(View.GONE);
							} else if (cmd.equals("checkbm")) {
								final int pos = Integer.parseInt(URLDecoder.decode(params.get(0).toString(), "UTF-8"));
								
								// The paragraph to test depends on what moved the page last: the
								// reported one after a drag, otherwise the playing one. With
								// touchedWeb false and currentParagraph 4, a bookmark at 4 shows
								// the remove control wherever the view is.
								boolean showRemove = false;
								if (touchedWeb && containsBookMark(getActivity(), myBook, currentChapter, (int) pos))
									showRemove = true;
								if (!touchedWeb && containsBookMark(getActivity(), myBook, currentChapter, currentParagraph))
									showRemove = true;
								
								if (showRemove) {
									((LibraryBookActivityNew)getActivity()).setScrolledToBookmark(true);
									addBMView.setVisibility(View.GONE);
									disableBMView.setVisibility(View.VISIBLE);
								} else {
									((LibraryBookActivityNew)getActivity()).setScrolledToBookmark(false);
									addBMView.setVisibility(View.VISIBLE);
									disableBMView.setVisibility(View.GONE);
								}
								
							} else if (cmd.equals(cCommandAddBookmark)) {
								// Position comes from the page; without a title param, the label
								// numbers pos + 1, so pos 4 gives number 5.
								final int pos = Integer.parseInt(URLDecoder.decode(params.get(0).toString(), "UTF-8"));
								String title = "";
								
								if (params.size() > 1) {
									title = URLDecoder.decode(params.get(1).toString(), "UTF-8");
								} else {
									title = "Параграф №" + (pos + 1);
								}
								addBookMark(getActivity(), myBook, currentChapter, pos, title);
								addBMView.setVisibility(View.GONE);
								disableBMView.setVisibility(View.VISIBLE);
							} else if (cmd.equals(timeStampsCmd)) {
								
								
								// Navigation variant by chapter position: 3 for a book with fewer
								// than two chapters, 0 for the first chapter, 1 for the last, 2
								// otherwise. With five chapters, chapter 4 gives 1.
								if (myBook.getChapters(getActivity()).size() < 2){
							        new Handler().post(new Runnable() {
					                    @Override public void run() { 
											myWebView.loadUrl("javascript:AudioBook.addNavigation(3);");
					                    }
					                });
								} else if(currentChapter == 0) {
							        new Handler().post(new Runnable() {
					                    @Override public void run() { 
											myWebView.loadUrl("javascript:AudioBook.addNavigation(0);");
					                    }
					                });
								} else if(currentChapter == myBook.getChapters(getActivity()).size()-1) {
							        new Handler().post(new Runnable() {
					                    @Override public void run() { 
											myWebView.loadUrl("javascript:AudioBook.addNavigation(1);");
					                    }
					                });
								} else {
							        new Handler().post(new Runnable() {
					                    @Override public void run() { 
											myWebView.loadUrl("javascript:AudioBook.addNavigation(2);");
					                    }
					                });
								}
								
								
								
								String timeStampsStr = null;
								try {
									// A failed decode leaves null; getTimestamps then throws
									// NullPointerException, which the outer catch logs.
									timeStampsStr = URLDecoder.decode(params.get(0).toString(), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								timeStamps = getTimestamps(timeStampsStr);
								
								touchedWeb = false;
								
								// A pending seek wins over auto-start; the get below needs
								// paragraphToSeek to index timeStamps, and otherwise it throws and
								// the outer catch skips the whole seek.
								if (paragraphToSeek >= 0) {
									final int paragraph = paragraphToSeek;
									timeStamps.get(paragraphToSeek).intValue();
							        // Deferred until after this callback; the timer is cancelled
							        // and currentParagraph set before the page jumps, so a scroll
							        // scheduled for the old position does not fire.
							        new Handler().post(new Runnable() {
										@Override public void run() { 
											preparePlayerForCurrentChapter();
											
											if (scrollTimer != null) {
												scrollTimer.cancel();
											}
											scrollTimer = null;
											currentParagraph = paragraph;
											String jsCall = "javascript:AudioBook.loadBookmark("+paragraph+");";
											myWebView.loadUrl(jsCall);
			                            }
							        });
									// Cleared at once, so a later timestamps reply in this
									// fragment does not seek again.
									paragraphToSeek = -1;
								} else {
									if (didPlayChapter) {
										myWebView.loadUrl("javascript:"+cJSStartPlayback);
									}
								} 
								
								didPlayChapter = false;
							}
						}
						didParse = true;
					}
					
					// Returning true for app-scheme URLs keeps the WebView from navigating; other
					// URLs return false and load normally.
					return didParse;
				} catch (Throwable e) {
					e.printStackTrace();
					return true;
				}
			}
		};
        myWebView.setWebViewClient(m);
		
		
		// Page scripts and javascript: URLs both need this; it is set before openChapter starts
		// the first load.
		myWebView.getSettings().setJavaScriptEnabled(true);
		
		openChapter(currentChapter);
		
		// Each scroll after the load sequence asks the page for AudioBook.ParagraphFromPoint() and
		// reports it through checkbm, keeping the bookmark controls in step with the visible text.
		myWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() { public void onScroll(int l, int t) {
			if (didLoadDocument)
			{
				String jsCall = "document.location='"+cURLScheme+"://checkbm?paragraph='+AudioBook.ParagraphFromPoint();";
				myWebView.loadUrl("javascript:"+jsCall);
			}
			}});
		
		return myWebView;
	}
	
	/**
	 * Loads the chapter's local HTML without touching playback state; failures, including those
	 * from getChapterContentsPath, are only logged.
	 */
	public void openChapter(int chapter) {
		String path;
		try {
			path = myBook.getChapterContentsPath(chapter, getActivity());
			myWebView.loadUrl("file://"+ path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records an opened chapter as key "3" -> true in the book's file for chapter 3; a null book
	 * writes nothing.
	 */
	public static void markBookChapterAsOpened(Context context, Book book, int chapter)
    {
    	if (book != null)
    	{
    		SharedPreferences settings = context.getSharedPreferences(booksPrefs + book.getId(), Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("" + chapter, true);
    		editor.commit();
    	}
    }

    /**
     * Keys are "chapter paragraph", so chapter 2 paragraph 7 is "2 7"; adding the same spot again
     * replaces the title, and a null title writes nothing.
     */
    public static void addBookMark(Context context, Book book, int chapter, int paragraph, String title)
    {
		if (title != null)
		{
    		SharedPreferences settings = context.getSharedPreferences(bookmarksPrefs + book.getId(), Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString(chapter + " " + paragraph, title);
    		editor.commit();
		}
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void removeBookMark(Context context, Book book, int chapter, int paragraph)
    {
		SharedPreferences settings = context.getSharedPreferences(bookmarksPrefs + book.getId(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(chapter + " " + paragraph);
		editor.commit();
    }
    
    public boolean containsBookMark(Context context, Book book, int chapter, int paragraph)
    {
		SharedPreferences settings = context.getSharedPreferences(bookmarksPrefs + book.getId(), Context.MODE_PRIVATE);
		Log.d("CHECK_BOOKMARK", ""+paragraph+"; "+(settings.getString(chapter + " " + paragraph, "") == null));
		// Any stored title counts as a bookmark, because getString with a null default returns
		// null only for an absent key.
		return settings.getString(chapter + " " + paragraph, null) != null;
    }    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Writing the chapter back into the arguments makes a recreated fragment reopen the
    	// chapter it was showing. "paragraph" keeps the value passed to newInstance until another
    	// chapter is played, which clears it.
    	getArguments().putInt("chapter", this.currentChapter);
    }
	
	/**
	 * Возвращает смещения таймстэмпов в мсек относительно первого.
	 */
	static List<Integer> getTimestamps(String timestamps_string) throws NullPointerException
	{
		// A null input throws at once rather than producing an empty list.
		if( timestamps_string == null)
		{
			throw new NullPointerException();
		}
		
		// Not inside an "HH:mm:ss.SSS" entry, which the second pattern reads.
		Pattern pattern = Pattern.compile("(?<![\\d:])\\d+:\\d+\\.\\d+");
		Matcher m = pattern.matcher(timestamps_string);		
		// Both passes append to this one list: short mm:ss.SSS entries first, then HH:mm:ss.SSS
		// entries. "00:01.000 00:03.500" gives [0, 2500].
		ArrayList<Integer> timestamps = new ArrayList<Integer>(10);
		String time_str;
		Date base = null;
		
		while (m.find()) {
			time_str = m.group();
			if (time_str != null) {
				if (base == null)
					base = parsePlaybackDate(time_str); 
				// Both dates are parsed in the same default time zone, so the subtraction leaves
				// only the clock difference.
				int mSec = (int)(parsePlaybackDate(time_str).getTime() - base.getTime());
				timestamps.add(Integer.valueOf(mSec));
			}
		}
		
		// Second pass with its own base: "00:00:10.000" then "00:00:12.250" add [0, 2250] after
		// the first pass's values.
		pattern = Pattern.compile("\\d+:\\d+:\\d+\\.\\d+");
		m = pattern.matcher(timestamps_string);		
		base = null;
		
		while (m.find()) {
			time_str = m.group();
			if (time_str != null) {
				if (base == null)
					base = parsePlaybackDate(time_str); 
				int mSec = (int)(parsePlaybackDate(time_str).getTime() - base.getTime());
				timestamps.add(Integer.valueOf(mSec));
			}
		}
		
		return timestamps;
	}
	
	/**
	 * Tries mm:ss.SSS, then HH:mm:ss.SSS, then HH:mm:ss, and returns the current time if none
	 * fits, never null. "01:02:03.000" fails the first format at its second colon and is read by
	 * the second.
	 */
	private  static Date parsePlaybackDate(String time_str) {
		Date date = null;
		try {
			date = new SimpleDateFormat("mm:ss.SSS").parse(time_str);
		} catch (ParseException e) {
			if (date == null) {
				e.printStackTrace();
				try {
					date = new SimpleDateFormat("HH:mm:ss.SSS").parse(time_str);
				} catch (ParseException e2) {
					e2.printStackTrace();
					if( date == null) {
						try {
							date = new SimpleDateFormat("HH:mm:ss").parse(time_str);
						} catch(ParseException e3) {
							e3.printStackTrace();
							date = new Date();
						}
					}
				}
			}
		}
		return date;
	}	
	
	@SuppressLint("NewApi")
	public static Notification createPlayerNotification(Context ctx, int currentChapter, Book myBook) {
		Notification notification;
		
		String chapterName = myBook.getChapterTitle(currentChapter, ctx);
		if (chapterName == null) {
			chapterName = "";
		}
		Intent intentToActivity = new Intent(ctx.getApplicationContext(), LibraryBookActivityNew.class);
		intentToActivity.putExtra("book", myBook);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the latest book wins.
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, intentToActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A missing chapter title gives a ticker such as "Title - ".
		String tickerTitle = String.format("%s - %s", myBook.getTitle() ,chapterName);
		
		// Three paths by API level: build() from 16, getNotification() on 11 to 15, and
		// NotificationCompat below 11.
		if (Build.VERSION.SDK_INT >= 11) {
				Notification.Builder notificationBuilder = new Notification.Builder(ctx)
				.setSmallIcon(R.drawable.play_icon)
				.setTicker(tickerTitle)
				.setContentText(chapterName)
				.setContentTitle(myBook.getTitle())
				.setContentIntent(pendingIntent)
				.setOngoing(true);
		
				if (Build.VERSION.SDK_INT >= 16 ) {
						notification = notificationBuilder.build();
				} else {
						notification = notificationBuilder.getNotification();
				}
		} else {
				// These fields only feed the compat builder below, whose result replaces this
				// object.
				notification = new Notification();
				notification.icon = R.drawable.play_icon; 
				notification.tickerText = tickerTitle;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification = new NotificationCompat.Builder(ctx.getApplicationContext()).setSmallIcon(notification.icon).setTicker(notification.tickerText).setContentTitle(myBook.getTitle()).setContentText(chapterName).setContentIntent(pendingIntent).setOngoing(true).build();
		}
		
		return notification;
	}
	
	// Player stuff
	
	void preparePlayerForCurrentChapter() {
		// Runs on every chapter start and every seek, so the chapter is marked opened before its
		// audio is used.
		markBookChapterAsOpened(getActivity(), myBook, currentChapter);
		myBook.getSourcePath(currentChapter, getActivity());
		myBook.getChapterDuration(currentChapter, getActivity());
		
		Bundle args = new Bundle();
		args.putParcelable("book", myBook);
		args.putInt("ru.elrebex.booksaloud.models.CHAPTER_NUMBER_KEY", currentChapter);
	}
	
	/**
	 * Cancels any pending scroll. It then schedules continuePlayback for the first index after
	 * currentParagraph whose offset is later than the current one, after the difference in
	 * milliseconds. [0, 0, 2300] from paragraph 0 schedules paragraph 2 after 2300 ms. Nothing is
	 * scheduled while scrolling is off in Settings.
	 */
	void startScrollTimerFromCurrent() {
		if (scrollTimer != null)
		{
			scrollTimer.cancel();
		}
		scrollTimer = null;
		
		if(timeStamps != null){
			// Find the first timestamp after the starting one
			for( int ii = currentParagraph + 1; ii < timeStamps.size(); ii++){
				// Paragraphs that share the current offset are skipped, so the target is the first
				// one whose text starts later.
				if( timeStamps.get(currentParagraph) < timeStamps.get(ii)){
					final int nextParagraph = ii;

					// Checked for each candidate; with scrolling off, the loop runs to the end and
					// schedules nothing.
					if (Settings.getScrolling(getActivity())) {
						if (scrollTimer != null) {
							scrollTimer.cancel();
						}
						
						scrollTimer = new Timer();
						long delay = timeStamps.get(ii) - timeStamps.get(currentParagraph);
						if (delay < 0) {
							delay = 0;
						}
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
						        // Timer tasks run on the Timer's own thread and WebView calls
						        // belong on the main thread, hence the post to the main looper.
						        new Handler(Looper.getMainLooper()).post(new Runnable() {
		                            @Override public void run() {
										String jsCall = cJSContinuePlaybackPattern + nextParagraph + ");";
		                                myWebView.loadUrl("javascript:"+jsCall);
		                            }
		                        });
							}
						};
						scrollTimer.schedule(tt, delay);
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Resets per-chapter state before loading, so the old chapter's timestamps, seek and touch
	 * state cannot carry over; newChapter is used as given.
	 */
	public void startPlayChapter(int newChapter) {
		if (scrollTimer != null)
		{
			scrollTimer.cancel();
		}
		scrollTimer = null;
		
		touchedWeb = false;
		timeStamps = null;
		
		currentChapter = newChapter;
		paragraphToSeek = -1;
		// Cleared in the arguments too, so a recreated fragment opens the new chapter from the
		// start instead of seeking.
		getArguments().putInt("paragraph", -1);
		currentParagraph = 0;
		
		String path;
		try {
			path = myBook.getChapterContentsPath(currentChapter, getActivity());
			// Halts any load still running for the old page before the new one starts.
			myWebView.stopLoading();
			myWebView.loadUrl("file://"+ path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
				
		preparePlayerForCurrentChapter();
	}	
}
