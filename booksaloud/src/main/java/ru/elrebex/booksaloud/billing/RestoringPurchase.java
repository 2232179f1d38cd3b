package ru.elrebex.booksaloud.billing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.elrebex.booksaloud.BookUtils;
import ru.elrebex.booksaloud.DataFetcher;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.fragment.ShopListResponderFragment;
import ru.elrebex.booksaloud.models.Book;

/**
 * Brings purchased books back into the library: each SKU added is looked up in the storefront,
 * stored and downloaded if the library does not hold it yet. A notification shows while the
 * restore runs.
 */
public class RestoringPurchase {
	static final int NOTIFICATION_ID = 0x5e570;

	Context mContext;
	List<String> mSkus = new ArrayList<String>();

	public RestoringPurchase(Context context) {
		mContext = context.getApplicationContext();
	}

	public void addBookSku(String sku) {
		mSkus.add(sku);
	}

	public void startRestore() {
		showNotification();
		DataFetcher.loadBooksList(mContext, new DataFetcher.FetchResultReceiver() {
			@Override
			public void onResult(Context context, ArrayList<Book> response, HashMap<String, Book> bookHash) {
				if (bookHash != null) {
					for (String sku : mSkus) {
						Book book = bookHash.get(sku);
						if (book != null) {
							proceedRestorePurchase(book, mContext);
						}
					}
				}
				onDestroyNotif();
			}
		});
	}

	public void onDestroyNotif() {
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private void showNotification() {
		PendingIntent intent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, LibraryActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download)
				.setContentTitle(mContext.getString(R.string.library_menu))
				.setContentText("Восстановление покупок...")
				.setContentIntent(intent)
				.setOngoing(true)
				.build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Stores a purchased book and starts its download unless the library already has it (state
	 * above 0).
	 */
	public static void proceedRestorePurchase(Book book, Context context) {
		if (book == null || book.getSku() == null) {
			return;
		}
		book = ShopListResponderFragment.insertBook(book, context);
		Cursor cursor = context.getContentResolver().query(book.uri(), BooksContentProvider.FULL_PROJECTION, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			Book stored = new Book(cursor);
			if (stored.getState() == 0) {
				BookUtils.downloadBookNew(context.getApplicationContext(), stored);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
