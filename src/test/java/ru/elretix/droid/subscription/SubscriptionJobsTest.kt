/*
 * Runs the ticket, unlimited subscription, restore-purchases, fast-sale and link flows against the
 * BackendRule server. State is placed on the server with grantSubscription or grantPurchase before
 * app.start(), so the first screens load it. Because no billing answer arrives, the restore test
 * reaches the settings screen's own RestorePurchasesBilling by reflection and emits a purchase
 * into its flow. Results are checked on screen by text and view ids and, where the effect lands on
 * the server, through MainApiClient.
 */
package ru.elretix.droid.subscription

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.AppDriver
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.book.BookFragment
import ru.elretix.droid.dashboard.dashboard.DashboardFragment
import ru.elretix.droid.dashboard.profile.restore_purchases.RestorePurchasesBilling
import ru.elretix.droid.dashboard.profile.settings.SettingsFragment
import ru.elretix.droid.dashboard.ticket.SubscriptionFragment
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.SalesRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFragment
import ru.elretix.droid.unlimited_subscription.instructions.InstructionsBottomFragment

/**
 * The ticket and unlimited subscription screens, adding a book to the ticket,
 * restoring purchases, the fast-sale banner and the subscription-request link, signed in as the
 * seeded reader. Billing answers "unavailable" here; subscriptions come only from the server's
 * test-only grant.
 */
@RunWith(AppTestRunner::class)
class SubscriptionJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * The bottom navigation's selected item tells which dashboard tab is showing; !! fails if the
     * activity has no such view.
     */
    private fun selectedTab() = app.activity.findViewById<BottomNavigationView>(R.id.bnv_dashboard)!!.selectedItemId

    /** The ticket from the server shows with its balance; an empty slot leads to the showcase. */
    @Test
    fun ticketScreenShowsTheServersTicket() {
        // A ticket lasting thirty times DAY, granted before start so the first profile load
        // already shows it.
        backend.server.grantSubscription(READER, "ticket", 30 * DAY)
        app.start()
        app.tab(R.id.dashboard_item_profile)
        app.click(R.id.btn_abonement)
        // The balance is matched as a part of the text, so whatever label comes before the colon
        // does not matter.
        app.await("ticket with three books left") { app.top() is SubscriptionFragment && app.shows(": 3 книги") }
        app.await("bestsellers") { app.shows("The Lighthouse Keeper") }
        app.await("billing unavailable") { app.shows(app.activity.getString(R.string.label_tv_services_error)) }
        // Tapping an empty book slot should return to the dashboard with the showcase tab
        // selected.
        app.click(R.id.iv_chosen_first)
        app.await("showcase") { app.top() is DashboardFragment && selectedTab() == R.id.dashboard_item_showcase }
    }

    /** Without a subscription the screen offers its instructions, whose "already bought" restores. */
    @Test
    fun unlimitedScreenLeadsToRestoreThroughItsInstructions() {
        app.start()
        app.tab(R.id.dashboard_item_profile)
        app.click(R.id.btn_sub)
        app.await("unlimited screen") { app.top() is UnlimitedSubscriptionFragment }
        app.await("billing unavailable") { app.shows(app.activity.getString(R.string.label_tv_services_error)) }
        app.click(R.id.btn_how_it_works)
        // The instructions sheet is a child of the top fragment, so the check searches that
        // fragment's children; isResumed waits until the sheet is really shown.
        app.await("instructions") { app.top()!!.childFragmentManager.fragments.any { it is InstructionsBottomFragment && it.isResumed } }
        app.click(R.id.btn_already_bought)
        app.await("restore in settings") { app.top() is SettingsFragment }
        app.await("restore answered") { app.shows(app.activity.getString(R.string.error_purchases_unavailable)) }
    }

    /** With the server's unlimited subscription the profile shows its end date. */
    @Test
    fun unlimitedSubscriptionShowsItsEndDate() {
        backend.server.grantSubscription(READER, "unlimited", 30 * DAY)
        app.start()
        app.tab(R.id.dashboard_item_profile)
        app.click(R.id.btn_sub)
        // Matches "до" followed by a one- or two-digit day, a month word and a four-digit year
        // anywhere in the shown texts, so the test needs no fixed date.
        app.await("end date") { app.texts().any { Regex("до \\d{1,2} \\S+ \\d{4}").containsMatchIn(it) } }
        app.click(R.id.btn_choose_books)
        app.await("showcase") { selectedTab() == R.id.dashboard_item_showcase }
    }

    /** A book added to the active ticket is the reader's to listen to. */
    @Test
    fun bookAddedToTheTicketCanBeListenedTo() {
        backend.server.grantSubscription(READER, "ticket", 30 * DAY)
        app.start()
        // A deep link straight to audiobook 102, "Northern Roads", the same book the showcase
        // tests open.
        app.open("/?type=audiobook&id=102")
        app.await("book card") { app.top() is BookFragment && app.shows("Northern Roads") }
        app.click(R.id.btn_add_to_ticket)
        app.clickText(app.activity.getString(R.string.yes))
        app.await("listen") { app.isShown(R.id.btn_lister) }
        // The server's current ticket must now list exactly book 102; !! fails if the ticket has
        // no purchases list.
        assertEquals(listOf(102), app.call { app.get<MainApiClient>().getTickets() }.current.purchases!!.map { it.id })
    }

    /**
     * Billing here reports itself unavailable; what billing would return is then handed to
     * the screen by the test, and the server moves that paid purchase to the reader.
     */
    @Test
    fun restoreShowsBillingsAnswerAndRecoversAPaidPurchase() {
        // The purchase belongs to another account, so the reader starts with 0 bought books;
        // restoring with token-104 is what moves the purchase over.
        backend.server.grantPurchase("store-customer", 104, "token-104")
        app.start()
        app.tab(R.id.dashboard_item_profile)
        app.click(R.id.btn_settings)
        app.click(R.id.btn_restore_purchases)
        app.await("billing unavailable") { app.shows(app.activity.getString(R.string.error_purchases_unavailable)) }
        assertEquals(0, app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count)

        // Only productId and purchaseToken are set, and the token matches the one granted to the
        // other account above.
        val purchase = Purchase("""{"productId":"com.elretix.bookstore.tier4","purchaseToken":"token-104"}""", "sig")
        // Emits an in-app purchase list into the flow that the screen's own billing reader feeds,
        // as though billing had answered.
        app.call { restoreBilling(app.top() as SettingsFragment).purchasesMutableFlow.emit(BillingClient.SkuType.INAPP to listOf(purchase)) }
        app.await("recovered") { app.shows(app.activity.getString(R.string.purchases_recovered)) }
        // The count goes from 0 to 1 once the server has taken the token.
        assertEquals(1, app.call { app.get<MainApiClient>().getBoughtBooksCount() }.objects_count)
    }

    /** The screen's own billing reader, the one its restore button starts. */
    private fun restoreBilling(fragment: SettingsFragment) = SettingsFragment::class.java
        .getDeclaredField("restorePurchasesBilling\$delegate").apply { isAccessible = true }
        .get(fragment).let { (it as Lazy<*>).value as RestorePurchasesBilling }

    /**
     * A fast sale stored as after a purchase (billing here confirms none) counts down on
     * the main screen.
     */
    @Test
    fun fastSaleCountsDownOnTheMainScreen() {
        // The first sale is stored before start so the main screen finds it at launch; !! fails if
        // getSales returns null.
        app.get<Prefs>().lastFastSale = app.call { app.get<SalesRepository>().getSales() }!!.first()
        app.start()
        val banner = app.view<TextView>(R.id.tv_sale)
        val first = banner.text.toString()
        // Passing first as the message prints the actual banner text on failure; the text must
        // open with the 30% sale and a remaining time that starts with 1.
        assertTrue(first, first.startsWith("Скидка 30%: осталось 1"))
        // The text changing while the banner stays visible shows that the countdown ticks.
        app.await("countdown") { banner.text.toString() != first && banner.visibility == View.VISIBLE }
    }

    /** A subscription-request link opens the server's page in the browser with the session. */
    @Test
    fun subscriptionRequestLinkOpensTheBrowser() {
        app.start()
        // Uri.encode keeps the full target URL, slashes and colon included, inside the single id
        // parameter.
        app.open("/?type=link&id=" + Uri.encode(backend.server.baseUrl() + "-/s/ticket"))
        // peek leaves the started intent in place, so the assertion below can still take it with
        // nextStartedActivity.
        app.await("browser") { shadowOf(app.activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val session = app.get<Prefs>().user!!.sessionId
        // The link's -/s/ticket becomes subscribe/ticket on the same base URL, with the stored
        // session id appended as auth.
        assertEquals(backend.server.baseUrl() + "subscribe/ticket?auth=$session", shadowOf(app.activity).nextStartedActivity.dataString)
    }

    private companion object {
        const val READER = "reader@example.com"
        /**
         * Used only to scale subscription lengths, as in 30 * DAY.
         */
        const val DAY = 86400L
    }
}
