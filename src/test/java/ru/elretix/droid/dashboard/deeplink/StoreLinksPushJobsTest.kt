/*
 * Opens every kind of app link and checks the screen each one reaches. It also delivers a push to
 * the push service and opens its notification, and it buys books from the card. Links go through
 * the driver's open(). Outcomes are read from the top fragment, the shown texts, or the server
 * through MainApiClient.
 */
package ru.elretix.droid.dashboard.deeplink

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.author.AuthorFragment
import ru.elretix.droid.dashboard.bookcard.book.BookFragment
import ru.elretix.droid.dashboard.group.GroupFragment
import ru.elretix.droid.AppDriver
import ru.elretix.droid.dashboard.ticket.SubscriptionFragment
import ru.elretix.droid.fcm.ElretixPushService
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.AuthRepository

/** Buying on the book card, a push and its notification, and each kind of link, opening their screens. */
@RunWith(AppTestRunner::class)
class StoreLinksPushJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    @Test
    fun eachKindOfLinkOpensItsScreen() {
        // An invitation of another account, for the reader to accept.
        app.call { app.get<AuthRepository>().signIn("friend@example.com", "secret2") }
        // Read while signed in as the friend, so the link belongs to that account.
        val invite = app.call { app.get<MainApiClient>().getInvitationLink() }.invite.id
        app.start()
        app.open("/?type=audiobook&id=101")
        app.await("book card") { app.top() is BookFragment && app.shows("The Lighthouse Keeper") }
        app.open("/-/r/2")
        app.await("author") { app.top() is AuthorFragment && app.shows("Oskar Lund") }
        app.open("/-/g/5")
        app.await("group") { app.top() is GroupFragment }
        app.open("/-/t")
        // The bare path opens the subscription screen.
        app.await("subscription") { app.top() is SubscriptionFragment }
        // A promo code link; its effect is checked on the server as a sale of 10.
        app.open("/-/WELCOME10")
        app.await("promo code applied") { app.call { app.get<MainApiClient>().getSales() }.objects!!.any { it.sale == 10 } }
        app.open("/-/i/$invite")
        app.await("invitation accepted") { app.shows("Invitation accepted") }
    }

    @Test
    fun aPushShowsANotificationThatOpensItsBook() {
        app.start()
        // setupService creates the push service the way the system starts it.
        val service = Robolectric.setupService(ElretixPushService::class.java)
        // The data carries the target type and id that the notification is expected to open.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("type", "Audiobook").addData("id", "105").build())
        val notifications = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        app.await("notification") { notifications.allNotifications.isNotEmpty() }
        // Delivers the notification's saved intent as a new intent, as tapping it would.
        app.controller.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        app.await("book from the push") { app.top() is BookFragment && app.shows("Short Tales for the Road") }
    }

    @Test
    fun aFreeBookIsGrantedThroughVerifyWhileAPaidOneStaysLocked() {
        app.start()
        app.open("/?type=audiobook&id=105")
        app.await("free book card") { app.top() is BookFragment && app.shows("Short Tales for the Road") }
        app.click(R.id.btn_buy_free)
        // The free book is granted on the server, making one bought book.
        app.await("free book granted") { app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count == 1 }
        app.open("/?type=audiobook&id=104")
        app.await("paid book card") { app.top() is BookFragment && app.shows("Garden of Numbers") }
        app.click(R.id.btn_buy)
        // One step lets the purchase attempt run before waiting for its error message.
        app.step()
        app.await("billing unavailable") { app.shows(app.activity.getString(R.string.label_tv_services_error)) }
        // The paid book was not granted: the count is still the one free book.
        assertEquals(1, app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count)
    }
}
