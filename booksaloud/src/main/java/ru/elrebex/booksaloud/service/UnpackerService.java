/*
 * Queues book IDs and unzips one book archive at a time on a daemon thread, recording each book's
 * state through the content provider. onStartCommand adds IDs to the static queue mBookIds, either
 * one book from the Intent or every book whose state is 2, then calls unpackNext, which starts a
 * task for the queue head only while mIsRunning is false. When a task ends, the main thread writes
 * state 3 on success or 1 on failure, broadcasts ACTION_BOOK_UNZIPPED, removes the head and calls
 * unpackNext again. Queue, task map and flag are static and guarded by the class lock, so
 * cancelUnpacking can reach them without a service instance.
 */
package ru.elrebex.booksaloud.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import ru.elrebex.booksaloud.Decompress;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;

/**
 * Unpacks books in SD card one at a time in a background thread.
 */
public class UnpackerService extends Service {

	/**
	 * The head is the book being unpacked; it stays at the head until onPostExecute removes it.
	 */
	private static LinkedList<Integer> mBookIds = new LinkedList<Integer>();

	/**
	 * Stores current unpacking state in static field which is not destroyed
	 * even when service is destroyed.
	 */
	private static HashMap<Integer, UnzipAsyncTask> tasks = new HashMap<Integer,
			UnzipAsyncTask>();

	/**
	 * Set when a task starts and cleared on the main thread in onPostExecute or onCancelled, which
	 * keeps to one unpack at a time.
	 */
	private static boolean mIsRunning = false;

	public static final String ACTION_UNZIP_BOOK =
			"ru.elrebex.booksaloud.service.UnpackerService.UNPACK_BOOK_ACTION";

	public static final String ACTION_RESUME_UNPACKING =
			"ru.elrebex.booksaloud.service.UnpackerService.RESUME_UNPACKING_ACTION";

	public static final String ACTION_BOOK_UNZIPPED =
			"ru.elrebex.booksaloud.service.UnpackerService.BOOK_UNPACKED_ACTION";

	/**
	 * run does the work on its own thread, then posts onCancelled or onPostExecute to the main
	 * looper so the follow-up work happens there.
	 */
	private class UnzipAsyncTask implements Runnable {

		/**
		 * Written under the task's lock in cancelTask and read from both the worker and the main
		 * thread.
		 */
		boolean canceled;

		Decompress decompress;

		public void cancel() {
			canceled = true;
		}

		boolean errorOccurred;

		private Book mBook;

		public UnzipAsyncTask(Book book) {
			super();
			this.mBook = book;
		}

		public void run() {

			doInBackground(mBook);

			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (canceled) {
						onCancelled();
					} else {
						onPostExecute();
					}
				}
			});
		}

		/**
		 * @param books the book to unpack, passed as an array for AsyncTask compatibility
		 */
		protected Void doInBackground(Book... books) {

			mBook = books[0];
			decompress = new Decompress(mBook.archivePath(UnpackerService.this),
					mBook.homePath(UnpackerService.this) + "/");

			// Success needs unzip() to report true and getChapters to return a non-empty list.
			if (decompress.unzip()
					&& mBook.getChapters(UnpackerService.this) != null
					&& mBook.getChapters(UnpackerService.this).size() != 0) {
				// Holding the task's lock means a cancelTask call either lands before these
				// checks, so the archive is kept, or waits until the removal finishes.
				synchronized (this) {
					if (!canceled) {
						try {
							// The archive is deleted with an external rm -r; failures are only
							// printed.
							java.lang.Process p = Runtime.getRuntime().exec(
									new String[] {"rm", "-r", mBook.archivePath(UnpackerService.this)});
							p.waitFor();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					if (!canceled) {
						Log.i("UnpackerService", "UNZIPPED " + mBook.getTitle());
					}
				}
			} else if (!canceled) {
				// On failure a long toast is shown on the main thread, reporting that the book
				// could not be extracted, possibly for lack of SD card space, and the partly
				// filled home folder is removed.
				errorOccurred = true;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Не удалось извлечь книгу, возможно на вашей SD-карте недостаточно места.", Toast.LENGTH_LONG).show();
					}
				});
				try {
					java.lang.Process p = Runtime.getRuntime().exec(
							new String[] {"rm", "-r", mBook.homePath(UnpackerService.this)});
					p.waitFor();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * Sets the flag and stops a running decompressor under the same lock that doInBackground
		 * holds around its checks.
		 */
		public void cancelTask() {
			synchronized (this) {
				cancel();
				// the worker thread may not have created the decompressor yet
				if (decompress != null) {
					decompress.cancel();
				}
			}
		}

		/**
		 * Only frees the running flag, because cancelUnpacking has already dropped the ID from the
		 * queue and the task map; unpackNext then starts the new head.
		 */
		protected void onCancelled() {
			mIsRunning = false;
			unpackNext();
		}

		protected void onPostExecute() {
			mIsRunning = false;
			tasks.remove(mBook.getId());
			if (!canceled) {
				synchronized (UnpackerService.class) {
					if (!errorOccurred) {
						mBook.setState(3);
						ContentValues cv = new ContentValues();
						cv.put("state", 3);
						getApplicationContext().getContentResolver().update(mBook.uri(), cv, null, null);

						Intent intent = new Intent(ACTION_BOOK_UNZIPPED);
						intent.putExtra("book", mBook);
						sendBroadcast(intent);
					} else {
						mBook.setState(1);
						ContentValues cv = new ContentValues();
						cv.put("state", 1);
						getApplicationContext().getContentResolver().update(mBook.uri(), cv, null, null);

						Intent intent = new Intent(ACTION_BOOK_UNZIPPED);
						intent.putExtra("book", mBook);
						intent.putExtra("error", true);
						sendBroadcast(intent);
					}

					try {
						// Removes this book's ID, since only the queue head is ever started; an
						// empty queue is only printed.
						mBookIds.removeFirst();
					} catch (NoSuchElementException e) {
						e.printStackTrace();
					}
					Log.i("UnpackerService", "DID STOP UNCOMPRESS " + mIsRunning + " " + errorOccurred);
					unpackNext();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void cancelUnpacking(int bookid) {
		synchronized (UnpackerService.class) {
			// Integer.valueOf makes this call remove(Object) and drop the ID wherever it sits,
			// rather than remove(int), which would treat bookid as a position.
			mBookIds.remove(Integer.valueOf(bookid));
			UnzipAsyncTask unzipAsyncTask = tasks.get(bookid);
			if (unzipAsyncTask != null) {
				unzipAsyncTask.cancelTask();
			}
			tasks.remove(bookid);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		synchronized (UnpackerService.class) {
			if (intent == null || intent.getAction() == null) {
				// A null Intent arrives when the system restarts this sticky service; there is
				// nothing to queue.
				return START_STICKY;
			}

			Log.i("UnpackerService", "onStartCommand " + mIsRunning + " " + intent.getAction());
			if (ACTION_UNZIP_BOOK.equals(intent.getAction())) {
				Book book = intent.getParcelableExtra("book");
				// An ID already queued is not added again, so repeated requests for one book
				// unpack it once.
				if (!mBookIds.contains(book.getId())) {
					mBookIds.offer(book.getId());
					unpackNext();
				}
			} else if (ACTION_RESUME_UNPACKING.equals(intent.getAction())) {

				ContentResolver resolver = getApplicationContext().getContentResolver();
				// Collects every book whose state is 2 and queues the ones not already waiting.
				Cursor c = resolver
						.query(BooksContentProvider.CONTENT_URI,
								new String[] {BaseColumns._ID},
								String.format("%s = ?", "state"),
								new String[] {String.valueOf(2)},
								null);
				while (c.moveToNext()) {
					Integer bookId = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
					if (!mBookIds.contains(bookId)) {
						mBookIds.offer(bookId);
					}
				}
				unpackNext();

				if (c != null) {
					c.close();
				}
			}

			return START_STICKY;
		}
	}

	private void unpackNext() {
		synchronized (UnpackerService.class) {
			if (!mIsRunning) {
				Log.i("UnpackerService", "unpackNext " + mIsRunning);
				Integer bookId;
				try {
					// getFirst throws on an empty queue rather than returning null.
					bookId = mBookIds.getFirst();
				} catch (NoSuchElementException e) {
					Log.i("UnpackerService", "no id to unpack");
					return;
				}
				if (bookId != null) {
					ContentResolver resolver = getApplicationContext().getContentResolver();
					Cursor c = resolver
							.query(Book.uri(bookId), BooksContentProvider.FULL_PROJECTION, null, null, null);
					// A head that no longer has state 2 is dropped and the next one tried; e.g.
					// with queue [7, 9] and book 7 already at state 3, 7 is removed and the
					// recursive call starts 9.
					if (c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow("state")) != 2) {
						// no longer waiting to be unpacked (an earlier start unpacked it): its turn passes
						c.close();
						mBookIds.removeFirst();
						unpackNext();
						return;
					}
					if (c.moveToFirst()) {
						mIsRunning = true;
						UnzipAsyncTask unzipAsyncTask = new UnzipAsyncTask(new Book(c));
						Thread thr = new Thread(unzipAsyncTask);
						// A daemon thread does not keep the process alive on its own.
						thr.setDaemon(true);
						// Registered before the thread starts so cancelUnpacking can find the task
						// at once.
						tasks.put(bookId, unzipAsyncTask);
						thr.start();
					}
					if (c != null) {
						c.close();
					}
				} else {
					Log.i("UnpackerService", "no id to unpack");
				}
			}
		}
	}
}
