/*
 * A started service that loads the books whose state column equals 1 through
 * BookUtils.downloadBookNew, then starts the unpacker's resume action. A check runs when the
 * service starts, when RECEIVER_CHECK_NEW_BOOK is broadcast, and when a Wi-Fi broadcast shows an
 * active Wi-Fi network. The receivers are registered in onStartCommand and unregistered in
 * onDestroy.
 */
package ru.elrebex.booksaloud.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.util.ArrayList;

import ru.elrebex.booksaloud.BookUtils;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;

public class DownloadBookService extends Service {

	public static final String RECEIVER_CHECK_NEW_BOOK = "ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK";
	/**
	 * The flag is true only while runCheckingBooks runs, so a reentrant call on the same thread
	 * returns without work. The class lock is reentrant, so it cannot block that case.
	 */
	static boolean isChecking = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkBooks(DownloadBookService.this);
		registerReceiver(broadcastReceiver, new IntentFilter(RECEIVER_CHECK_NEW_BOOK));
		IntentFilter filters = new IntentFilter();

		filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filters.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(networkStateReceiver, filters);

		// START_NOT_STICKY means the system does not recreate the service after killing it; a new
		// start is needed.
		return START_NOT_STICKY;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkBooks(DownloadBookService.this);
		}
	};

	BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as connected, and the active network type then decides
			// whether to check.
			boolean disconnected = intent.getBooleanExtra("noConnectivity", false);
			if (!disconnected) {
				ConnectivityManager connectivityManager =
						(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkConnetion = connectivityManager.getActiveNetworkInfo();

				// only download over Wi-Fi
				if ((networkConnetion != null) && (networkConnetion.getType() == ConnectivityManager.TYPE_WIFI)) {
					checkBooks(DownloadBookService.this);
				}
			}
		}
	};

	/**
	 * The check runs synchronously on the caller's thread. The unpacker intent is limited to this
	 * package and is sent only when this call actually ran the check.
	 */
	public static synchronized void checkBooks(Context context) {
		Context appContext = context.getApplicationContext();
		if (!isChecking) {
			isChecking = true;
			runCheckingBooks(appContext);
			isChecking = false;
			context.startService(new Intent("ru.elrebex.booksaloud.service.UnpackerService.RESUME_UNPACKING_ACTION").setPackage(context.getPackageName()));
		}
	}

	static synchronized void runCheckingBooks(Context context) {

		context = context.getApplicationContext();

		ArrayList<Book> booksToLoad = new ArrayList<Book>();

		// All matching rows are copied into Book objects and the cursor is closed before any
		// download starts.
		Cursor bcursor = context.getApplicationContext().getContentResolver().query(
				BooksContentProvider.CONTENT_URI,
				BooksContentProvider.FULL_PROJECTION,
				String.format("%s = ?", "state"),
				new String[] { String.valueOf(1) },
				null);
		while (bcursor.moveToNext()) {
			booksToLoad.add(new Book(bcursor));
		}
		if (bcursor != null) {
			bcursor.close();
		}

		for (Book book : booksToLoad) {
			BookUtils.downloadBookNew(context, book);
		}

	}

	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(networkStateReceiver);
		super.onDestroy();
	}
}
