/*
 * Sends the app's two push broadcasts straight to the application context. The registration one
 * carries a device id; await keeps services and the looper running until the server's store lists
 * that token, and the relay's recorded destinations show where the request went. The message one
 * names a SKU. The test waits for exactly one notification, takes the intent saved in its pending
 * intent and launches it as the book card, which must then show the book for that SKU.
 */
package ru.elrebex.booksaloud.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import androidx.test.core.app.ApplicationProvider;
import booksaloud.server.BooksaloudServer;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;

/**
 * The device subscribes for pushes (to the fixed address the code names, which the JVM's
 * proxy setting sends to the stand-in server), and a push about a book opens that book's card.
 */
@RunWith(ServerRunner.class)
public class PushJobTest {

	/**
	 * Kept so the test can read the server's stored tokens and relayed destinations.
	 */
	BooksaloudServer server;

	@Before
	public void start() throws Exception {
		server = BooksaloudServer.start();
		Jobs.reset();
	}

	@After
	public void stop() {
		BooksaloudServer.stop();
	}

	@Test
	public void subscriptionReachesTheServerAndAPushOpensTheBook() {
		Context context = ApplicationProvider.getApplicationContext();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-1"));
		Jobs.await("the subscription", () -> server.store.pushTokens.contains("device-1"));
		assertTrue(server.relay.destinations.contains("203.0.113.1:80"));

		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("sku", "booksaloud.book.3").putExtra("message", "Новая книга"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Jobs.await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		// The saved intent is the one the pending intent was built from, so it can be launched
		// here without the system.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ShopBookActivity.class.getName(), open.getComponent().getClassName());
		ShopBookActivity card = Jobs.launch(ShopBookActivity.class, open);
		Jobs.await("the book's card", () -> Jobs.shows(card, "Бедная Лиза"));
	}
}
