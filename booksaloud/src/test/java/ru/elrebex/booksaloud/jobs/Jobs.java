package ru.elrebex.booksaloud.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Test plumbing for the job tests: runs the services the program starts as Android would (one
 * instance per service class, each start handed to onStartCommand), lets the main looper run and
 * waits for the stand-in server's replies to arrive, and reads what a screen shows.
 */
public final class Jobs {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int startId;

	private Jobs() {
	}

	/** Forgets the services of an earlier test (each test has a new application). */
	public static void reset() {
		services.clear();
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
			}
			c.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Runs services and the main looper until done says so (10 s at most). */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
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

	/** The next activity the program started, launched. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
		return c.get();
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
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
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
