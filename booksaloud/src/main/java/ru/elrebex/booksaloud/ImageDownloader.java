/*
 * Loads images into views from three sources in turn: an in-memory map of up to 30 recently used
 * bitmaps, PNG files in a cache directory, and HTTP. download() records which url each view
 * currently wants, keyed by the view's hash code, and shows a memory hit at once. On a miss it
 * queues a loader that reads the file cache on a daemon thread; a file miss then queues an HTTP
 * download through forceDownload. Each queue runs at most one task, and results are posted to the
 * main looper, where bookkeeping updates and stale requests are dropped. A constructor must run
 * first, because it sets the cache directory that fileName uses.
 */
package ru.elrebex.booksaloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloader {

	private static final String LOG_TAG = "ImageDownloader";

	/**
	 * Shared by all instances and set once by the first constructor; fileName builds every cache
	 * file path from it.
	 */
	static String ImageCachePath = null;
	static final String ImageCacheSubPath = File.separator + "booksaloud" + File.separator + "image-cache" + File.separator;
	/**
	 * Limit on HTTP downloads running at once; with 1, downloads run one after another.
	 */
	static final int maxDownloads = 1;
	/**
	 * Limit on file-cache loaders running at once.
	 */
	static final int maxTasks = 1;

	@SuppressWarnings("serial")
	private static final int HARD_CACHE_CAPACITY = 30;
	/**
	 * Each loader restarts this 10 000 ms timer, so purger runs 10 s after the most recent load
	 * started.
	 */
	private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

	// Hard cache with a fixed maximum capacity, in access order
	@SuppressWarnings("serial")
	private final static HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {

    @Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// The check is strictly greater than, so the 31st put evicts one entry and at most 30
			// bitmaps stay in memory.
			if (size() > HARD_CACHE_CAPACITY) {
				// Drop the least recently used entry
				return true;
			} else
				return false;
		}

	};

  /**
   * View hash code to the url most recently requested for that view; tasks compare against it to
   * learn whether their result is still wanted.
   */
  HashMap<Integer, String> imageViews = new HashMap<Integer, String>(1000/5);

	/**
	 * Running and waiting file-cache loaders; both lists are changed in executeNextTask, which
	 * runs from a main-looper callback.
	 */
	ArrayList<LoaderAsyncTask> tasks = new ArrayList<LoaderAsyncTask>();
	ArrayList<LoaderAsyncTask> pendingTasks = new ArrayList<LoaderAsyncTask>();
	/**
	 * Running and waiting HTTP downloads, managed by forceDownload and loadNextBitmap.
	 */
	ArrayList<BitmapDownloaderTask> downloadTasks = new ArrayList<BitmapDownloaderTask>();
	ArrayList<BitmapDownloaderTask> pendingDownloadTasks = new ArrayList<ImageDownloader.BitmapDownloaderTask>();
  /**
   * View hash code to the download currently owning that view; weak, so a finished task can be
   * collected even if its entry remains.
   */
  HashMap<Integer, WeakReference<BitmapDownloaderTask>> tasksImages = new HashMap<Integer, WeakReference<BitmapDownloaderTask>>();
	private Context mContext;

	public ImageDownloader(Context context) {
		super();
		// Keeps the application context so the downloader does not retain an activity.
		mContext = context.getApplicationContext();

		if (ImageCachePath == null) {
			// getExternalFilesDir returns null when external storage is unavailable; internal
			// storage is then used.
			File sdCard = context.getExternalFilesDir("");
			if (sdCard == null) {
				sdCard = context.getFilesDir();
			}

			File dir = new File(sdCard.getAbsolutePath() + ImageCacheSubPath);
			if (!dir.exists()) {
				boolean didCreate = dir.mkdirs();
				if (!didCreate) {
					// Shows a long toast on failure, but the path is still stored below, so later
					// cache writes fail and are caught in addBitmapToCache.
					Toast.makeText(context, "Нет доступных носителей для записи данных.", Toast.LENGTH_LONG).show();
				}
			}
			ImageCachePath = dir.toString();
		}
	}

	/**
	 * ImageViews receive the drawable as their image; other views receive it as background,
	 * through setBackground from API 16 and the older call before that.
	 */
	static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			}
			else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * When lrId is positive, drId must be a layer-list resource; the bitmap replaces layer lrId
	 * and the whole layer drawable is set. Any Throwable on loading, such as an OutOfMemoryError,
	 * triggers one retry after a GC; a second failure propagates.
	 */
	static void setDrawable(View view, Drawable drawable, int drId, int lrId) {
		if (lrId <= 0) {
			setDrawable(view, drawable);
		}
		else {
			LayerDrawable ldr = null;
			try {
				ldr = (LayerDrawable)view.getResources().getDrawable(drId);
			}
			catch (Throwable thr) {
        thr.printStackTrace();
				collectGarbage();
				ldr = (LayerDrawable)view.getResources().getDrawable(drId);
			}
			ldr.setDrawableByLayerId(lrId, drawable);
			setDrawable(view, ldr);
		}
	}

	public void download(String url, View view, int drId, int lrId) {

    WeakReference<View> viewRef = new WeakReference<View>(view);
    // Recording the url first makes earlier tasks for this view fail checkIfValid and
    // checkTaskIsAttached once they finish.
    imageViews.put(view.hashCode(), url);

    WeakReference<BitmapDownloaderTask> bdTaskRef = tasksImages.get(view.hashCode());
    if (bdTaskRef != null) {
      BitmapDownloaderTask bdTask = bdTaskRef.get();
      if (bdTask != null) {
        // Only a waiting download is dequeued; a running one finishes, but removing its mapping
        // below stops it from touching the view.
        pendingDownloadTasks.remove(bdTask);
      }
    }

    tasksImages.remove(view.hashCode());

    Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			setDrawable(view, new BitmapDrawable(view.getResources(), bitmap), drId, lrId);
		}
		else {
			// Clears the view while loading; the two-argument form ignores any layer id.
			setDrawable(view, null);
      LoaderAsyncTask task = new LoaderAsyncTask(view.getContext().getApplicationContext()) {
        Bitmap bitmap;
        BitmapDrawable bitmapDrawable;

        @Override
        public void run() {
          // Runs on the worker thread; Handler.postDelayed may be called from any thread.
          resetPurgeTimer();

          // Reads the file cache; a hit is also put into the memory cache.
          bitmap = getBitmapForUrl(url);
          if (bitmap != null) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
          }

          // Views may only be changed on the main thread, so the result is handed over there.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              onPostExecute();
            }
          });
        }

        // Valid only while the view is still alive and still mapped to this loader's url.
        public boolean checkIfValid() {
          boolean result = false;
          View view = viewRef.get();
          if (view != null) {
            String purl = imageViews.get(view.hashCode());
            if (purl != null && purl.equals(url)) {
              result = true;
            }
          }
          return result;
        };

        // Frees this slot, then starts waiting loaders from the end of the list, so the newest
        // request runs first: pending [A, B, C] starts C. Invalid loaders are dropped, not
        // requeued.
        void executeNextTask() {
          tasks.remove(this);
          while (tasks.size() < maxTasks && pendingTasks.size() != 0) {
            int taskInd = pendingTasks.size() - 1;
            LoaderAsyncTask task = pendingTasks.get(taskInd);
            pendingTasks.remove(taskInd);
            if (task.checkIfValid()) {
              tasks.add(task);
              Thread thread = new Thread(task);
              thread.setDaemon(true);
              thread.start();
            }
          }
        }

        protected void onPostExecute() {
          View view = viewRef.get();

          String purl = null;
          if (view != null) {
            purl = imageViews.get(view.hashCode());
          }

          // Advances the queue before the view check so that a dead or reused view does not stall
          // the remaining loaders.
          executeNextTask();

          if (view != null && (purl != null && purl.equals(url))) {
            // The request is treated as served, so the entry is removed before the view is updated
            // or the download starts.
            imageViews.remove(view.hashCode());
            if (bitmap == null) {
              // File-cache miss: fall back to an HTTP download with the same layer settings.
              forceDownload(url, view, drId, lrId);
            }
            else {
              setDrawable(view, bitmapDrawable, drId, lrId);
            }
          }
        }
      };

      // Starts the loader at once if a slot is free; otherwise it waits for executeNextTask.
      if (tasks.size() < maxTasks) {
        tasks.add(task);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
      }
      else {
        pendingTasks.add(task);
      }
		}
	}

  /**
   * Returns false when the view already has a live download for the same url, pointing that task
   * at this view instance; a live task for another url is removed from the waiting list and true
   * is returned.
   */
  boolean shouldStartLoad(View view, String url) {
    boolean shouldLoad = (view != null) && (url != null);
    if (shouldLoad) {
      BitmapDownloaderTask task = null;
      WeakReference<BitmapDownloaderTask> taskRef = tasksImages.get(view.hashCode());
      if (taskRef != null) {
        task = taskRef.get();
      }
      if (task != null) {
        if (task.getUrl() != null && task.getUrl().equals(url)) {
          shouldLoad = false;
          task.setImageViewReference(new WeakReference<View>(view));
        }
        else {
          pendingDownloadTasks.remove(task);
        }
      }
    }
    return shouldLoad;
  }

	private void forceDownload(String url, View view, int drId, int lrId) {
		if (url == null || view == null) {
			// Null url or view: logs and returns without starting anything.
			Log.e("forceDownload no url or view", null);
			return;
		}

		if (shouldStartLoad(view, url)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(view, drId, lrId, url, view.getContext().getApplicationContext());

      // Registered before starting, so checkTaskIsAttached in the finished task can match it.
      tasksImages.put(view.hashCode(), new WeakReference<BitmapDownloaderTask>(task));

			setDrawable(view, null, drId, lrId);
			if (downloadTasks.size() < maxDownloads) {
				downloadTasks.add(task);
				Thread thr = new Thread(task);
        thr.setDaemon(true);
        thr.start();
			}
			else {
				pendingDownloadTasks.add(task);
			}
		}
	}

	/**
	 * One HTTP download for one view: the bitmap is fetched and cached on a daemon thread, then
	 * applied on the main thread.
	 */
	class BitmapDownloaderTask implements Runnable{
		private String url;
		int imageViewHashCode;
		WeakReference<View> imageViewReference;
		int layerId;
		int drawableId;
		Context appContext;
		BitmapDrawable bitmapDrawable;

		@Override
		public void run() {
      final Bitmap res = doInBackground();
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          onPostExecute(res);
        }
      });
		}

		public String getUrl() {
			return url;
		}

		public WeakReference<View> getImageViewReference() {
			return imageViewReference;
		}

		public void setImageViewReference(WeakReference<View> imageViewReference) {
			this.imageViewReference = imageViewReference;
		}

		public BitmapDownloaderTask(View view, int drId, int layerId, String url, Context context) {
			// Hash code kept separately so loadNextBitmap can clear the mapping even after the
			// view has been collected.
			imageViewHashCode = view.hashCode();
			imageViewReference = new WeakReference<View>(view);
			this.layerId = layerId;
			this.drawableId = drId;
			this.url = url;
			this.appContext = context;
		}

		/**
		 * A null bitmap skips both caches and leaves bitmapDrawable null.
		 */
		protected Bitmap doInBackground() {

			Bitmap bitmap = downloadBitmap(url);
			addBitmapToCache(url, bitmap, true);
			if (bitmap != null) {
				bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
			}
			return bitmap;
		}

		/**
		 * True only while the view is alive and tasksImages still points at this exact task, not
		 * just one for the same url.
		 */
		boolean checkTaskIsAttached() {
      boolean result = false;
      View view = imageViewReference.get();
      if (view != null && url != null) {
        WeakReference<BitmapDownloaderTask> taskRef = tasksImages.get(view.hashCode());
        if (taskRef != null) {
          BitmapDownloaderTask task = taskRef.get();
          if (task == this) {
            result = true;
          }
        }
      }
      return result;
    }

		void loadNextBitmap() {
			downloadTasks.remove(this);

      // Removes the mapping only if it is still this task; a newer download for the view keeps its
      // entry.
      WeakReference<BitmapDownloaderTask> bdtask = tasksImages.get(imageViewHashCode);
      if (bdtask != null && bdtask.get() == this) {
        tasksImages.remove(imageViewHashCode);
      }

			// Same last-in-first-out order as executeNextTask; waiting tasks that are no longer
			// attached are discarded.
			while (downloadTasks.size() < maxDownloads && pendingDownloadTasks.size() != 0){
				int taskInd = pendingDownloadTasks.size() - 1;
				BitmapDownloaderTask task = pendingDownloadTasks.get(taskInd);
				pendingDownloadTasks.remove(task);
				if (task.checkTaskIsAttached()) {
					downloadTasks.add(task);
					Thread thr = new Thread(task);
          thr.setDaemon(true);
          thr.start();
				}
			}
		}

		protected void onPostExecute(Bitmap bitmap) {

			if (imageViewReference != null) {
				View view = imageViewReference.get();
				if (checkTaskIsAttached()) {
					// If the download failed, bitmapDrawable is null and the view or layer is
					// cleared.
					setDrawable(view, bitmapDrawable, drawableId, layerId);
				}
			}
			// Runs whether or not the view was updated, so the queue always advances.
			loadNextBitmap();
		}
	}

	abstract static class LoaderAsyncTask implements Runnable{
		Context context;

		public abstract boolean checkIfValid();

		public LoaderAsyncTask(Context appContex) {
			super();
			this.context = appContex.getApplicationContext();
		}
	}

	/*
	 * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Retrieve an image from the specified URL
	 *
	 * @param url The URL of the image to download.
	 * @return The downloaded bitmap or null if the download failed.
	 *
	 */
	private Bitmap downloadBitmap(String url) {
		// An unparsable url makes HttpGet throw IllegalArgumentException, so null is returned
		// before any client is created.
		final HttpGet getRequest;
		try {
			getRequest = new HttpGet(url);
		}
		catch (IllegalArgumentException e) {
			Log.w("ImageDownloader", "Incorrect URL: " + url);
			return null;
		}
		// A new client is created for each call and closed in the outer finally.
		final HttpClient client = AndroidHttpClient.newInstance("Android");

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode + "while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					try {
						// Decoding may throw OutOfMemoryError; one retry follows after a GC, and a
						// second failure falls through to return null.
						return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
					}
					catch (Throwable thr) {
            thr.printStackTrace();
						collectGarbage();
						try {
							return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
						}
						catch (Throwable thr1) {
              thr1.printStackTrace();
							collectGarbage();
						}
					}
				}
				finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Releases the connection whether or not decoding succeeded.
					entity.consumeContent();
				}
			}
		}
		catch (IOException e) {
			// Aborting releases the request's connection before the client is closed.
			getRequest.abort();
			Log.w("ImageDownloader", "I/O error while retrieving bitmap from " + url, e);
		}
		catch (IllegalStateException e) {
			getRequest.abort();
			Log.w("ImageDownloader", "Incorrect URL: " + url);
		}
		catch (Exception e) {
			getRequest.abort();
			Log.w("ImageDownloader", "Error while retrieving bitmap from " + url, e);
		}
		finally {
			if (client instanceof AndroidHttpClient) {
				((AndroidHttpClient) client).close();
			}
		}
		return null;
	}

	/**
	 * Files are never overwritten: an existing file for the url is kept. PNG is lossless, so the
	 * quality value of 100 has no effect.
	 */
	private static void addBitmapToCache(String url, Bitmap bitmap, boolean writeToFile) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}

			if (writeToFile) {
				File imageFile = new File(fileName(url));
				if (!imageFile.exists()) {
					try {
						OutputStream outStream = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						outStream.flush();
						outStream.close();
					}
					catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
	}

	private static Bitmap getBitmapFromCache(String url) {
		// Look up the hard reference cache
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removed last
				sHardBitmapCache.remove(url);
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		return null;
	}

	private static Bitmap getBitmapForUrl(String url) {

		// Try the file cache
		Bitmap bitmap = null;
		try {
			// decodeFile returns null for a missing or undecodable file, and addBitmapToCache
			// ignores null.
			bitmap = BitmapFactory.decodeFile(fileName(url));
		}
		catch (Throwable thr) {
      thr.printStackTrace();
			collectGarbage();
			try {
				bitmap = BitmapFactory.decodeFile(fileName(url));
			}
			catch (Throwable thr1) {
        thr1.printStackTrace();
				collectGarbage();
			}
		}
		addBitmapToCache(url, bitmap, false);
		return bitmap;
	}

	public static void collectGarbage() {
		Runtime.getRuntime().gc();
	}

	/**
	 * Only requests a GC; the memory cache keeps its bitmaps.
	 */
	public void clearCache() {
		collectGarbage();
	}

	/**
	 * Handler() binds to the constructing thread's looper, so the constructor must run on a thread
	 * that has one.
	 */
	private final Handler purgeHandler = new Handler();

	private final Runnable purger = new Runnable() {
		@Override
		public void run() {
			clearCache();
		}
	};

	private static String fileName(String url) {
		// Each cache file is named by the decimal url hash code; for example, a hash of -123 gives
		// image-cache/-123.
		File dir = new File(ImageCachePath + File.separator + url.hashCode());
		return dir.toString();
	}

	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * Checks memory, then the file cache; it never starts a network download and returns null when
	 * both miss.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null)
			bitmap = getBitmapForUrl(url);
		return bitmap;
	}
}
