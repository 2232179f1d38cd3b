package ru.elrebex.booksaloud.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import androidx.test.core.app.ApplicationProvider;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.activities.shop.ShopActivity;

/**
 * Test plumbing for the job tests: runs the services the program starts as Android would (one
 * instance per service class, each start handed to onStartCommand), lets the main looper run and
 * waits for the stand-in server's replies to arrive, and reads what a screen shows.
 */
public final class Jobs {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
	private static int startId;

	private Jobs() {
	}

	/** Forgets the services of an earlier test (each test has a new application). */
	public static void reset() {
		services.clear();
		activities.clear();
	}

	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Application app = ApplicationProvider.getApplicationContext();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
				if (ri == null) {
					continue;
				}
				cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
			ServiceController<? extends Service> c = services.get(cn.getClassName());
			if (c == null) {
				try {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(cn.getClassName(), c);
				// a later bindService gets the binder the service hands out, as on a device
				shadowOf(app).setComponentNameAndServiceForBindService(cn, c.get().onBind(intent));
			}
			c.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The running instance of a service the program started, or null. */
	public static <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> c = services.get(type.getName());
		return c == null ? null : type.cast(c.get());
	}

	/** Runs services and the main looper until done says so (30 s at most, for busy machines). */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches an activity as the system would: created, started, resumed. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		activities.put(c.get(), c);
		return c.get();
	}

	/**
	 * The next activity the program started, launched; the one it left is stopped, or destroyed
	 * when it finished itself.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<? extends Activity> left = activities.remove(from);
		if (left != null) {
			left.pause().stop();
			if (from.isFinishing()) {
				left.destroy();
			} else {
				activities.put(from, left);
			}
		}
		return launch(expected, next);
	}

	/**
	 * The shop as the program opens it from its start: the library's side menu leads there; on a
	 * fresh install the first visit only stores the storefront and returns to the library.
	 */
	public static ShopActivity shop() {
		LibraryActivity library = launch(LibraryActivity.class, null);
		for (int visit = 0; ; visit++) {
			library.showSlidingMenu(true);
			library.findViewById(R.id.side_menu_shop_button).performClick();
			ShopActivity shop = follow(library, ShopActivity.class);
			if (visit > 0) {
				await("the storefront", () -> shop.getArrayAdapter().getCount() > 0);
				return shop;
			}
			await("the storefront to be stored", () -> shop.fileList().length > 0);
			library = follow(shop, LibraryActivity.class);
		}
	}

	/** Picks an item of the screen's options menu, which the screen fills as it does for the system. */
	public static void menu(Activity activity, int itemId) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		if (menu.findItem(itemId) == null) {
			throw new AssertionError("no menu item " + itemId);
		}
		// an item's own listener first, else the screen, as the system's menu does
		if (!menu.performIdentifierAction(itemId, 0)) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		}
	}

	/** Recreates the screen as turning the device does; returns the new instance. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		ActivityController<? extends Activity> c = activities.remove(activity);
		c.recreate();
		activities.put(c.get(), c);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) c.get();
	}

	/** Presses back on the current screen and returns to the one below it. */
	public static void back(Activity current, Activity below) {
		current.onBackPressed();
		ActivityController<? extends Activity> c = activities.remove(current);
		if (c != null) {
			c.pause().stop().destroy();
		}
		activities.get(below).restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views of a screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			// every row, as scrolling the list would show it
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, (ViewGroup) list);
				if (row != null) {
					row.measure(0, 0);
					collectRow(row, texts);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static void collectRow(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectRow(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Taps the visible text as a user would: its clickable view, or its row in a list. */
	public static void tap(Activity activity, String text) {
		tap(activity, text, false);
	}

	private static void tap(Activity activity, String text, boolean longPress) {
		View decor = activity.getWindow().getDecorView();
		await("\"" + text + "\" in a list", () -> find(decor, text) != null || scrollTo(decor, text));
		await("\"" + text + "\" on screen", () -> find(activity.getWindow().getDecorView(), text) != null);
		View v = find(activity.getWindow().getDecorView(), text);
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			View parent = (View) child.getParent();
			if (longPress ? child.isLongClickable() : child.isClickable()) {
				if (longPress) {
					child.performLongClick();
				} else {
					child.performClick();
				}
				return;
			}
			if (!longPress && parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("\"" + text + "\" cannot be tapped");
	}

	/** Long-presses the visible text: its long-clickable view. */
	public static void longTap(Activity activity, String text) {
		tap(activity, text, true);
	}

	/** Scrolls the list that holds the text to its row, as a user would. */
	private static boolean scrollTo(View v, String text) {
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
			AbsListView list = (AbsListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> texts = new ArrayList<>();
				View row = list.getAdapter().getView(i, null, list);
				if (row != null) {
					collectRow(row, texts);
				}
				if (String.join("\n", texts).contains(text)) {
					list.setSelection(i);
					return true;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (scrollTo(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the screen shows a book's cover: a visible cover view holding its downloaded image. */
	public static boolean showsCover(Activity activity) {
		return cover(activity.getWindow().getDecorView());
	}

	private static boolean cover(View v) {
		if (!v.isShown()) {
			return false;
		}
		if (v.getId() == R.id.cover_view && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (cover(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean shows(Activity activity, String text) {
		for (String t : texts(activity)) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
