/*
 * Handles GCM callbacks for push notifications and registration. onMessage needs both "sku" and
 * "message" extras. It then loads the book list through DataFetcher on the main looper, looks the
 * book up by sku in the returned map, and posts a notification built by createPushNotification
 * that opens ShopBookActivity for that book. onRegistered passes the registration id to
 * sendRegistrationId, which starts RESTService with a POST to PushUrl carrying the id as "token".
 * onError reports the failure in a Toast on the main thread.
 */
package ru.elrebex.booksaloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.HashMap;

import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.models.Book;
import ru.elrebex.booksaloud.service.RESTService;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	 
	public GCMIntentService(){
		super(SENDER_ID);
	}

	/**
	 * Endpoint that receives the registration token in sendRegistrationId.
	 */
	private static final String PushUrl = "http://203.0.113.1/api/android/subscribe";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		String sku = intent.getStringExtra("sku");
		final String message = intent.getStringExtra("message");
		// A message missing either extra is dropped without any notification.
		if(sku == null || message == null){
			return;
		}
		final Context appContext = context.getApplicationContext();
		final String finalSku = sku;
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				DataFetcher.loadBooksList(appContext, new DataFetcher.FetchResultReceiver() {
					@Override
					public void onResult(Context appContext, final ArrayList<Book> books, final HashMap<String, Book> booksHash) {
						// The zero-delay post runs the lookup as a separate main-thread task after
						// onResult returns.
						new Handler(getMainLooper()).postDelayed(new Runnable(){
							public void run(){
								// A null or empty list means the sku cannot be matched, so nothing
								// is shown.
								if(books == null || books.size() == 0){
									return;
								}
								
								Book book = booksHash.get(finalSku);
								Notification noti = createPushNotification(getApplicationContext(), message, book);
								// no notification when the book is not in the loaded list
								if(noti == null){
									return;
								}
								NotificationManager mNotificationManager =
									    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								mNotificationManager.notify(noti.hashCode(), noti);
							}
						}, 0);
					}
				});
			}
		});
	}

	/**
	 * Returns null when book is null, so callers must check before notifying. Otherwise the
	 * notification uses message as its title and the book title as its text.
	 */
	public static Notification createPushNotification(Context context, String message, Book book){
		Notification note = null;
		if(book == null){
			return note;
		}
		
		Intent _intent = new Intent(context.getApplicationContext(), ShopBookActivity.class);
		// The Book travels as an intent extra and reaches ShopBookActivity when the notification
		// is tapped.
		_intent.putExtra("book", book);

		// A request code per notification gives each one its own PendingIntent, so each
		// keeps its own "book" extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), (int) System.currentTimeMillis(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(android.R.drawable.stat_notify_more)
		.setContentIntent(contentIntent)
		.setContentTitle(message)
		.setContentText(book.getTitle())
		.setOngoing(false);
		
		note = mBuilder.build();
		
		return note;
	}

	@Override
	protected void onError(Context context, final String msg) {
		// The context is used as given, unlike onMessage, which switches to the application
		// context.
		final Context appContext = context;
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, "Не удалось зарегистрироваться в GCM: " + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		sendRegistrationId(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}

	/**
	 * A null regId starts no request. The ResultReceiver is built with a null handler, so its
	 * onReceiveResult runs on whatever thread delivers the result.
	 */
	public static void sendRegistrationId(final Context context, String regId) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		if(regId != null){
			Intent intent = new Intent(context, RESTService.class);
			Uri data = Uri.parse(PushUrl);
			intent.setData(data);

			Bundle params = new Bundle();
			params.putString("token", regId);
			intent.putExtra(RESTService.EXTRA_PARAMS, params);
			intent.putExtra(RESTService.EXTRA_HTTP_VERB, RESTService.POST);
			ResultReceiver resultReceiver = new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
					super.onReceiveResult(resultCode, resultData);
				}
			};
			intent.putExtra(RESTService.EXTRA_RESULT_RECEIVER, resultReceiver);
			context.startService(intent);
		}
	}
}
