package ru.elretix.droid.dashboard.deeplink

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.elretix.droid.AppActivity
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.author.AuthorFragment
import ru.elretix.droid.dashboard.bookcard.book.BookFragment
import ru.elretix.droid.dashboard.dashboard.DashboardFragment
import ru.elretix.droid.dashboard.group.GroupFragment
import ru.elretix.droid.AppDriver
import ru.elretix.droid.dashboard.ticket.SubscriptionFragment
import ru.elretix.droid.fcm.ElretixPushService
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.AuthRepository

/** Jobs 59 and 64–66: buying on the book card, a push and its notification, and each kind of link, opening their screens. */
@RunWith(AppTestRunner::class)
class StoreLinksPushJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()
    private lateinit var controller: ActivityController<AppActivity>

    private fun start() {
        app.call { app.get<AuthRepository>().signIn("reader@example.com", "secret1") }
        controller = Robolectric.buildActivity(AppActivity::class.java).setup()
        app.activity = controller.get()
        app.await("dashboard") { top() is DashboardFragment }
    }

    private fun top() = app.activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun open(link: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://audiobooks.example$link")))
        app.step()
    }

    @Test
    fun eachKindOfLinkOpensItsScreen() {
        // An invitation of another account, for the reader to accept.
        app.call { app.get<AuthRepository>().signIn("friend@example.com", "secret2") }
        val invite = app.call { app.get<MainApiClient>().getInvitationLink() }.invite.id
        start()
        open("/?type=audiobook&id=101")
        app.await("book card") { top() is BookFragment && app.shows("The Lighthouse Keeper") }
        open("/-/r/2")
        app.await("author") { top() is AuthorFragment && app.shows("Oskar Lund") }
        open("/-/g/5")
        app.await("group") { top() is GroupFragment }
        open("/-/t")
        app.await("subscription") { top() is SubscriptionFragment }
        open("/-/WELCOME10")
        app.await("promo code applied") { app.call { app.get<MainApiClient>().getSales() }.objects!!.any { it.sale == 10 } }
        open("/-/i/$invite")
        app.await("invitation accepted") { app.shows("Invitation accepted") }
    }

    @Test
    fun aPushShowsANotificationThatOpensItsBook() {
        start()
        val service = Robolectric.setupService(ElretixPushService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("app").addData("type", "Audiobook").addData("id", "105").build())
        val notifications = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        app.await("notification") { notifications.allNotifications.isNotEmpty() }
        controller.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        app.await("book from the push") { top() is BookFragment && app.shows("Short Tales for the Road") }
    }

    @Test
    fun aFreeBookIsGrantedThroughVerifyWhileAPaidOneStaysLocked() {
        start()
        open("/?type=audiobook&id=105")
        app.await("free book card") { top() is BookFragment && app.shows("Short Tales for the Road") }
        app.click(R.id.btn_buy_free)
        app.await("free book granted") { app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count == 1 }
        open("/?type=audiobook&id=104")
        app.await("paid book card") { top() is BookFragment && app.shows("Garden of Numbers") }
        app.click(R.id.btn_buy)
        app.step()
        app.await("billing unavailable") { app.shows(app.activity.getString(R.string.label_tv_services_error)) }
        assertEquals(1, app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count)
    }
}
