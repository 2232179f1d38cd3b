/*
 * Downloads book archives in the background, one worker thread per book, and shows each download
 * as an ongoing notification whose id is the worker's hash code. downloadBookNew marks the book as
 * state 1 in the content provider and starts a worker only when no other task is registered.
 * execDownloadBookNew builds the purchase URL, registers a DownloadRunnable in the static tasks
 * map and stores its hash as the row's download_id. The worker streams the archive to disk,
 * posting notification and progress updates to the main looper; on success it sets state 2 and
 * starts the unpack service. The DID_* broadcasts report start, progress, cancel and completion.
 */
package ru.elrebex.booksaloud;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.db.BooksContentProvider;
import ru.elrebex.booksaloud.models.Book;

public class BookUtils {
	public static final String DID_START_DOWNLOAD = "ru.elrebex.booksaloud.BookUtils.DID_START_DOWNLOAD";
	public static final String DID_CANCELED_DOWNLOAD = "ru.elrebex.booksaloud.BookUtils.DID_CANCELED_DOWNLOAD";
	public static final String DID_COMPLETE_DOWNLOAD = "ru.elrebex.booksaloud.BookUtils.DID_COMPLETE_DOWNLOAD";
	public static final String DID_PROGRESS_DOWNLOAD = "ru.elrebex.booksaloud.BookUtils.DID_PROGRESS_DOWNLOAD";
	/**
	 * Live workers keyed by book id. An entry is removed by cancel, cancelLoadingBook or
	 * onPostExecute, so while it is present the book's download is running or not yet finalized.
	 */
	static HashMap<Integer, DownloadRunnable> tasks = new HashMap<Integer, DownloadRunnable>();
	
	/**
	 * Counts execDownloadBookNew calls per book id. It is cleared by cancel and by a successful
	 * completion, but a failed download leaves it in place, so the skip rule keeps counting across
	 * retries.
	 */
	private static HashMap<Integer, Integer> booksLoop = new HashMap<Integer, Integer>();
	
	/**
	 * Returns the map's live key view rather than a copy, so later additions and removals show
	 * through it.
	 */
	public static Set<Integer> getLoadingIds() {
		return tasks.keySet();
	}
	
	
	/**
	 * For every row with a positive download_id, cancels the notification with that id unless a
	 * registered worker has the same hash code. This removes ongoing notifications that no live
	 * worker will ever update or cancel.
	 */
	public static void checkDeadNotifications(Context context) {
		Cursor cursor = context.getContentResolver().query(BooksContentProvider.CONTENT_URI, new String[] {"download_id"}, "download_id > 0", null, null);
		
		if (null != cursor) {
			while (cursor.moveToNext()) {
				int downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
				
				// tasks are keyed by book id, the download id is the task's hash code
				boolean isAlive = false;
				for (DownloadRunnable task : tasks.values()) {
					if (task.hashCode() == downloadId) {
						isAlive = true;
						break;
					}
				}
				
				if (!isAlive) {
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(downloadId);
				}
			}
			
			cursor.close();
		}
	}
	
	/**
	 * The task is removed before cancel(), which removes it again without effect. Closing its
	 * stream makes a blocked read on the worker thread throw, so doInBackground returns false, and
	 * onPostExecute then does nothing because isCanceled is set. The broadcast is sent only when a
	 * task existed.
	 */
	public static void cancelLoadingBook(Book book, Context ctx) {
		DownloadRunnable task = tasks.get(book.getId());
		tasks.remove(book.getId());
		if (null != task) {
			task.cancel();
			
			try {
				task.inputStream.close();
			}
			catch (Throwable e) {
				
			}
			
			Intent intent = new Intent(DID_CANCELED_DOWNLOAD);
			intent.putExtra("book", book);
			ctx.sendBroadcast(intent);
		}
	}

	/**
	 * State 1 is stored and broadcast even when another download is registered; in that case no
	 * worker is started here.
	 */
	public static void downloadBookNew(Context context, Book book) {
		book.setState(1);
		
		ContentValues values = new ContentValues();
		values.put("state", 1);
		context.getContentResolver().update(book.uri(), values, null, null);
		
		
		if (tasks.size() == 0)
			execDownloadBookNew(context, book);
		
		Intent intent = new Intent(DID_START_DOWNLOAD);
		intent.putExtra("book", book);
		context.sendBroadcast(intent);
	}

	
	/**
	 * Does nothing for a null book or a book without sku.
	 */
	public static void execDownloadBookNew(Context context, Book book) {
		
		if (null != book && null != book.getSku()) {

		
			Integer attemptCount = booksLoop.get(book.getId());
			
			if (null == attemptCount) {
				attemptCount = 0;
			}
			
			attemptCount++;
			booksLoop.put(book.getId(), attemptCount);
			
			// after the first attempt every other retry is skipped
			if (attemptCount > 1 && (attemptCount + 1) % 2 == 0) {
				return;
			}
			
			
			DownloadRunnable curTask = tasks.get(book.getId());
			
			
			Cursor cursor = context.getContentResolver().query(book.uri(), new String[] {"download_id"}, null, null, null);
			
	
			if (cursor != null && cursor.moveToNext()) {
				int downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
				
				// A stored id that is not the current worker's hash belongs to an earlier worker,
				// so its notification is cancelled. This happens even when a new worker is about
				// to replace it.
				if (0 != downloadId && (curTask == null || curTask.hashCode() != downloadId)) {
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(downloadId);
				}
				
				cursor.close();
			}
			

			
			
			// Starts a worker only if none is registered for this book; otherwise only the counter
			// and the notification cleanup above take effect.
			if (null == curTask) {
				book.setState(1);
				
				File dir = new File(book.homePath(context));
				if (!dir.exists())
					dir.mkdirs();
				
				File zip = new File(book.archivePath(context));
				

				Log.i("BookUtils", "download book: " + book.getTitle() + " id: " + book.getId() + " to path: " + zip);

				String spath = null;
				try {
					spath = "http://store-api.example/api/purchase_by_sku"
							+ String.format("?sku=%s",
									URLEncoder.encode(book.getSku(),
											"UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				DownloadRunnable downloadTask = new DownloadRunnable(book, context, spath);
				// Registered before the thread starts, so getLoadingIds and a repeated call see
				// the download at once.
				tasks.put(book.getId(), downloadTask);
				Thread thr = new Thread(downloadTask);
				// A daemon thread does not keep the JVM alive on exit.
				thr.setDaemon(true);
				
				
				book.setState(1);
				ContentValues values = new ContentValues();
				// The same hash is used as the notification id in run, cancel and updateProgress,
				// and it is what checkDeadNotifications compares against.
				values.put("download_id", downloadTask.hashCode());
				context.getContentResolver().update(book.uri(), values, null, null);
				book.setDownloadId(downloadTask.hashCode());
				
				thr.start();
			}	
		}
	}
	
	/**
	 * Asks the system DownloadManager, not the tasks map, so the threads of this class are not
	 * counted. Returns true at the first of the paused, pending or running statuses that has at
	 * least one row.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isAnyBookIsLoadingNow(Context context) {
		int[] statuses = {DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING};
		
		
		boolean didFound = false;
		
		for (int i = 0; i < statuses.length; i++) {
			DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	        DownloadManager.Query query = new DownloadManager.Query();
	        query.setFilterByStatus(statuses[i]);
	        Cursor cursor = manager.query(query);
	        
	        if (null != cursor && cursor.moveToNext()) {
	        	cursor.close();
	        	didFound = true;
	        	break;
	        }
	        
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return didFound;
	}


	
	/**
	 * One download per book. Its inherited identity hashCode() serves as both the notification id
	 * and the stored download_id.
	 */
	static class DownloadRunnable implements Runnable {
		Context appContext;
		Book book;
		boolean isCanceled = false;
		String url;
		public InputStream inputStream;
		
		public DownloadRunnable(Book book, Context context, String url) {
			// Uses the application context when there is one, so the worker does not hold on to
			// the caller's context; otherwise it falls back to the given context.
			appContext = context.getApplicationContext();
			if (null == appContext)
				appContext = context;
			
			if (null != appContext) {
				 this.book = book;
				 this.url = url;
			}
		}
		
		Notification notification;

		/**
		 * Runs on the caller's thread while run() may still be reading; the isCanceled flag is
		 * checked inside the read loop. Also resets the provider row to state 0 with no
		 * download_id.
		 */
		public void cancel() {
			booksLoop.remove(book.getId());
			isCanceled = true;
			
			tasks.remove(book.getId());
			
			NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(hashCode());
			
			ContentValues values = new ContentValues();
			values.put("download_id", 0);
			values.put("state", 0);
			appContext.getContentResolver().update(book.uri(), values, null, null);
		}
		
		/**
		 * Once true, updateProgress stops looking up the cover bitmap.
		 */
		boolean didSetImage;
		
		@Override
		public void run() {
			// The initial notification, the synchronous download and the final post happen in this
			// order. Posts to the main looper run in the order they were sent, so the notification
			// exists before the progress updates and is cancelled after them.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
				
					// Passed to createDownloadNotification as an out parameter; that method adds
					// an element when the cover bitmap was already available.
					ArrayList<Boolean> flags = new ArrayList<Boolean>();
					if (null == notification)
						notification = createDownloadNotification(appContext, book, flags);
					
					if (flags.size() > 0)
						didSetImage = true;
					
					NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(DownloadRunnable.this.hashCode(), notification);
				}
			});
			
			
			final boolean res = doInBackground(url, book.archivePath(appContext));
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					onPostExecute(res);
					
					NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(DownloadRunnable.this.hashCode());
				}
			});
		}
		
		/**
		 * strings[0] is the URL and strings[1] the archive path. A high-performance Wi-Fi lock is
		 * held for the whole transfer and released in finally.
		 */
		protected Boolean doInBackground(String... strings) {
			BufferedOutputStream output = null;
			
			WifiManager.WifiLock lock = null;
			
			try {
				WifiManager wifiManager = ((WifiManager)appContext.getSystemService(Context.WIFI_SERVICE));
				lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "BookUtils");  
				lock.acquire(); 
				
				File fpath = new File(strings[1]);
				
			     URL url2 = new URL(strings[0]);
			     URLConnection yc2 = url2.openConnection();
			     // resume a partially downloaded archive
			     if (fpath.exists())
			    	 yc2.setRequestProperty("Range", "bytes="+fpath.length()+"-");
			     yc2.setConnectTimeout(60000);
			     yc2.setReadTimeout(60000);
			     yc2.connect();
			     
			     // second connection without range to learn the full size
			     URL url1 = new URL(strings[0]);
			     URLConnection yc1 = url1.openConnection();
			     yc1.setConnectTimeout(60000);
			     yc1.setReadTimeout(60000);
			     yc1.connect();
			     
				// getContentLength returns -1 when the server sends no length; the progress check
				// below then never posts.
				int totalCount = yc1.getContentLength();
				

			     Log.d("DOWNLOAD", yc2.getContentLength() + "->" + yc1.getContentLength());
				
				
				inputStream = new BufferedInputStream(yc2.getInputStream());

				
				// Appends only when the server answers 206 Partial Content; any other answer
				// rewrites the file from the start.
				if (yc2 instanceof HttpURLConnection && ((HttpURLConnection) yc2).getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					output = new BufferedOutputStream(new FileOutputStream(fpath, true));
				}
				else {
					output = new BufferedOutputStream(new FileOutputStream(fpath));
				}
				
				// Checks for cancellation before any bytes are read.
				if (isCanceled) {
					return false;
				}
				
				// Reads fill one 128 KiB buffer, which is written only when full. For example,
				// reads of 100 KiB and then 28 KiB fill it, 131072 bytes are written and bufferPos
				// returns to 0; the remainder is written after the loop.
				int bufLength = 1024 * 128;
				byte data[] = new byte[bufLength];
				int bufferPos = 0;
				int total = 0;
				
				long lastProgressTime = 0;
				
				// The file was already opened above, and without append that truncates it to 0. So
				// total starts at the existing length only when resuming.
				if (fpath.exists())
					total = (int) fpath.length();
				
				Log.d("DOWNLOAD", "" + inputStream.available());
				
				lastProgressTime = (new Date()).getTime();
				int n = 0;
				
				for(;;) {
					n = inputStream.read(data, bufferPos, data.length - bufferPos);
					
					if (n == -1)
						break;
					
					if (isCanceled) {
						return false;
					}
					
					bufferPos += n;
					total += n;

					if (bufferPos == data.length) {
						bufferPos = 0;
						output.write(data);
						output.flush();
					}
					
					long curTime = (new Date()).getTime();
					// Progress is posted at most once every 2000 ms.
					if (curTime - lastProgressTime > 2000) {
						lastProgressTime = (new Date()).getTime(); 
						// Compares the last read's size, not the running total, with the full
						// length. This excludes an unknown (-1) or zero length, which would
						// otherwise divide by zero below.
						if (n < totalCount) {
							// Uses double arithmetic so 100 * total cannot overflow an int.
							// Example: 5242880 of 20971520 bytes gives 25.
							final int progress = (int) (100.0 * total / totalCount);
							final int cLength = totalCount;
							final int lCount = total;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Argument order is percent, bytes loaded, total bytes.
									updateProgress(progress, lCount, cLength);
								}
							});
						}
					}
				}
				
				if (bufferPos != 0) {
					output.write(data, 0, bufferPos);
				}
				
				output.flush();
				output.close();
				
				// Returns false if a cancel arrived while the last bytes were being written.
				return !isCanceled;
			}
			catch (Throwable e) {
				e.printStackTrace();
				
				return false;
			}
			finally {
				if (null != lock) {
					lock.release();
				}
				
				try {
					if (null != inputStream) 
						inputStream.close();
				}
				catch (Throwable e) {
					
				}
				
				if (output != null) {
					try {
						output.close();
					}
					catch (Throwable e) {
						
					}
				}
			}
		}
		
		/**
		 * Runs on the main thread. A cancelled download is dropped here because cancel() has
		 * already reset the row. On success it clears the retry counter, stores state 2 and starts
		 * the unpack service within this package; on failure it only shows a toast. Both outcomes
		 * then send DID_COMPLETE_DOWNLOAD with an error flag, followed by a second broadcast.
		 */
		protected void onPostExecute(Boolean aBoolean) {
			tasks.remove(book.getId());
			
			if (!isCanceled) {
				if (aBoolean) {
					booksLoop.remove(book.getId());

					Toast.makeText(appContext, "Книга \"" + book.getTitle() + "\" была успешно загружена, распаковываю...", Toast.LENGTH_LONG).show();

					ContentValues values = new ContentValues();
					values.put("state", 2);
					values.put("download_id", 0);
					appContext.getApplicationContext().getContentResolver().update(book.uri(),
							values, null, null);

					book.setState(2);


					Intent intent = new Intent("ru.elrebex.booksaloud.service.UnpackerService.UNPACK_BOOK_ACTION").setPackage(appContext.getPackageName());
					intent.putExtra("book", book);
					appContext.startService(intent);
				}
				else {
					if (!isCanceled) {
						Toast.makeText(appContext, "Не удалось загрузить книгу, проверьте ваше подключение к сети интернет.", Toast.LENGTH_LONG).show();
					}
				}
				
				Intent intent = new Intent(DID_COMPLETE_DOWNLOAD);
				intent.putExtra("book", book);
				if (!isCanceled) {
					intent.putExtra("error", !aBoolean);
				}
				appContext.sendBroadcast(intent);

				appContext.sendBroadcast(new Intent("ru.elrebex.booksaloud.service.UnpackerService.DOWNLOAB_BOOK"));
			}
		}
		
		/**
		 * values holds percent, bytes loaded and total bytes. At 0% the bar is indeterminate. The
		 * sizes are shown in MB, so 5242880 bytes appears as 5.0.
		 */
		protected void updateProgress(Integer... values) {
			if (!isCanceled) {
			    if (null != notification) {
			            book.setDownLoadProgress(values[0]);
			            if (!didSetImage) {
			                // Tries the cover again through the static mUrlBookIcon, which may
			                // already be cached by the download that createDownloadNotification
			                // started.
			                final Bitmap cover = ImageDownloader.getBitmap(BookUtils.mUrlBookIcon);
							if (null != cover) {
								didSetImage = true;
								notification.contentView.setImageViewBitmap(R.id.icon, cover);
							}
			            }
			            
			            if (values[0] == 0)
			                    notification.contentView.setProgressBar(R.id.progress, 100, values[0], true);
			            else
			                    notification.contentView.setProgressBar(R.id.progress, 100, values[0], false);
			            
			            float curLoad = values[1].intValue() / 1024.0f / 1024.0f;
			            float maxLoad = values[2].intValue() / 1024.0f / 1024.0f;
			            		
			            notification.contentView.setTextViewText(R.id.info, String.format("Загружено %.1f из %.1fМб", curLoad, maxLoad));
			          
			            NotificationManager mNotificationManager =
			                            (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			 
			            try {
			                mNotificationManager.notify(hashCode(), notification);
			            }
			            catch (Exception e) {
			                    e.printStackTrace();
			            }
			    }
			    

				Intent intent = new Intent(DID_PROGRESS_DOWNLOAD);
				intent.putExtra("book", book);
				intent.putExtra("progress", values[0].intValue());
				intent.putExtra("progress_max", values[1].intValue());
				intent.putExtra("progress_cur", values[2].intValue());
				appContext.sendBroadcast(intent);
			}
		}
	}


	/**
	 * Set by every createDownloadNotification call, so all workers share the URL of the most
	 * recently built notification.
	 */
	private static String mUrlBookIcon;

	/**
	 * Builds an ongoing notification that opens LibraryActivity with the book. If the cover is not
	 * yet available it starts an ImageDownloader download into a throwaway ImageView and leaves
	 * the icon unset, so updateProgress tries again later.
	 */
	static Notification createDownloadNotification(Context context, Book mBook, ArrayList<Boolean> didSetIcon) {
		Intent _intent = new Intent(context.getApplicationContext(), LibraryActivity.class);
		_intent.putExtra("book", mBook);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context
				.getApplicationContext(), 0, _intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.downloader_layout);
		
		mUrlBookIcon = mBook.getIphoneCoverRetina();
		// Tablets, as set by R.bool.isTablet, use the other cover URL.
		if (context.getResources().getBoolean(R.bool.isTablet))
			mUrlBookIcon  = mBook.getIpadCoverRetina();
		
		Bitmap cover = ImageDownloader.getBitmap(mUrlBookIcon);
		
		if (null != cover) {
		    remoteViews.setImageViewBitmap(R.id.icon, cover);
            didSetIcon.add(true);
		}
		else {
            ImageDownloader downloader = new ImageDownloader(context);
            downloader.download(mUrlBookIcon, new ImageView(context), 0, 0);
		}
		
		remoteViews.setTextViewText(R.id.author, mBook.getAuthor());
		remoteViews.setTextViewText(R.id.title, mBook.getTitle());

		Notification notif = new Notification();
		
		// The progress bar is indeterminate while the stored progress is 0.
		if (mBook.getDownLoadProgress() == 0)
			remoteViews.setProgressBar(R.id.progress, 100, mBook
					.getDownLoadProgress(), true);
		else
			remoteViews.setProgressBar(R.id.progress, 100, mBook
					.getDownLoadProgress(), false);
		
		notif.contentIntent = pendingIntent;
		notif.tickerText = mBook.getTitle();
		notif.icon = android.R.drawable.stat_sys_download;
		// An ongoing notification cannot be swiped away; it is removed only by the cancel calls in
		// this class.
		notif.flags |= Notification.FLAG_ONGOING_EVENT;
		notif.contentView = remoteViews;
		
		return notif;
	}
}
