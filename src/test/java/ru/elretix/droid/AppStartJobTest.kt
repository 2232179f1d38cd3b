/*
 * Drives a full app start against the local DroidServer and checks where it lands. The first test
 * seeds the customer's subscriptions on the server and stores the customer id through Koin's Prefs
 * before the activity exists, so the splash reads them during its checks. It then polls the main
 * looper until a DashboardFragment is attached. The other two tests use AppDriver to launch
 * straight onto a dashboard tab. The BackendRule must run first in every test, since the app's
 * stored base URL has to point at the server.
 */
package ru.elretix.droid

import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.dashboard.DashboardFragment
import ru.elretix.droid.dashboard.register_onboarding.RegisterOnboardingBottomFragment
import ru.elretix.droid.dashboard.showcase.ShowcaseTabFragment
import ru.elretix.droid.shared.system.storage.Prefs

/**
 * The app start: the splash checks the sources and the customer's subscriptions, stores what
 * the subscription gates read, and opens the dashboard. The dashboard's start: the server's popup.
 */
@RunWith(AppTestRunner::class)
class AppStartJobTest {

    /**
     * Starts the server and redirects the app's base URL to it before each test; stops both server
     * and Koin after.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * A getter rather than a stored value: Koin is started anew for each test, so the Prefs
     * instance is looked up every time.
     */
    private val prefs: Prefs get() = GlobalContext.get().get()

    @Test
    fun startStoresActiveSubscriptionsAndOpensDashboard() {
        // Set before the activity is built, so the splash's subscription check asks about this
        // customer.
        prefs.customerId = CUSTOMER
        // 3600 is the grant's lifetime, passed through to the server as it stands.
        backend.server.grantSubscription(CUSTOMER, "unlimited", 3600)
        backend.server.grantSubscription(CUSTOMER, "ticket", 3600)

        // setup() runs create, start and resume; the splash then works on background threads, so
        // the loop below gives it real time as well as looper time.
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // Up to 100 rounds of a 100 ms sleep plus 100 ms of looper time, about 10 s in all.
        // return@repeat ends only the current round, so once the dashboard is attached the
        // remaining rounds just check and return.
        repeat(100) {
            if (activity.supportFragmentManager.fragments.any { it is DashboardFragment }) return@repeat
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }

        assertTrue(activity.supportFragmentManager.fragments.any { it is DashboardFragment })
        // The two grants above are expected to set these three flags, which the subscription gates
        // read.
        assertTrue(prefs.isUnlimitedSubscriptionActive)
        assertTrue(prefs.isTrialAccepted)
        assertTrue(prefs.isTicketActive)
    }

    /** The dashboard offers the server's popup; tapping it opens the books of its request. */
    @Test
    fun dashboardPopupOpensTheBooksOfItsRequest() {
        // Launches onto the showcase tab, where the server's popup image is shown.
        val app = AppDriver().launch(R.id.dashboard_item_showcase)
        app.click(R.id.iv_popup)
        app.await("free books") { app.view<TextView>(R.id.tv_title).text == "Free" && app.shows("Short Tales for the Road") }
    }

    /** A first launch's onboarding sheet is no tab: switching tab under it hides the showcase, not the sheet. */
    @Test
    fun tabSwitchKeepsOnboardingSheetAndHidesTheOldTab() {
        // login = false gives a first launch without an account, so the onboarding sheet appears
        // over the dashboard.
        val app = AppDriver().launch(R.id.dashboard_item_showcase, login = false)
        app.tab(R.id.dashboard_item_catalog)
        app.await("the onboarding sheet") { app.fragments().any { it is RegisterOnboardingBottomFragment && it.isVisible } }
        // single also proves the tab switch reused the one showcase fragment rather than adding a
        // second.
        assertTrue(app.fragments().single { it is ShowcaseTabFragment }.isHidden)
    }

    private companion object {
        const val CUSTOMER = "start-job-customer"
    }
}
