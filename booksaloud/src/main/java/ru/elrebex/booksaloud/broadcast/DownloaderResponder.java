/*
 * Reacts to two download manager broadcasts: a tapped download notification opens the library
 * screen, and a finished download makes the book service recheck its books. The recheck is posted
 * to a main-thread handler, so it runs on the main thread after onReceive has returned.
 */
package ru.elrebex.booksaloud.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import ru.elrebex.booksaloud.activities.library.LibraryActivity;
import ru.elrebex.booksaloud.service.DownloadBookService;

public class DownloaderResponder extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent sIntent = new Intent(context, LibraryActivity.class);
            // Starting an activity from a receiver's context needs the new task flag.
            sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sIntent);
        } else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    DownloadBookService.checkBooks(context);
                }
            });
        }
    }
}
