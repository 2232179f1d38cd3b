package ru.elretix.droid.dashboard.showcase

import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.terrakok.cicerone.Router
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.ui.widgets.SearchView

/**
 * A book opened from the showcase shows the buttons its server flags give,
 * similar books and tags that open their books; a block title opens its books.
 */
@RunWith(AppTestRunner::class)
class ShowcaseJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    @Test
    fun ownedBookOpensWithListen() {
        backend.server.grantPurchase("reader@example.com", 102, "t102")
        app.launch(R.id.dashboard_item_showcase)
        app.await("showcase blocks") { app.shows("Free to listen") }
        app.clickText("Northern Roads")
        app.await("the card's buttons") { app.isShown(R.id.tv_description_title) && !app.isShown(R.id.btn_buy) }
        assertTrue(app.isShown(R.id.btn_lister))
        app.await("similar books") { app.shows("Short Tales for the Road") && !app.shows("Free to listen") }
        app.clickText("travel")
        app.await("books by tag") { app.isShown(R.id.rv_tag_books) && app.shows("Short Tales for the Road") }
    }

    @Test
    fun blockTitleOpensItsBooks() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("Free to listen")
        app.await("the block's books") { app.isShown(R.id.rv_list) && app.shows("Short Tales for the Road") }
    }

    /** A search typed on one block's books does not narrow the books of a block opened after it. */
    @Test
    fun searchOnOneBlockLeavesTheNextBlocksBooks() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("Free to listen")
        app.await("the block's books") { app.shows("Short Tales for the Road") }
        app.view<SearchView>(R.id.sv_books).setQuery("Lighthouse")
        app.await("the search's book") { app.shows("The Lighthouse Keeper") && !app.shows("Short Tales for the Road") }
        app.get<Router>().navigateTo(app.get<Screens>().requestBooks("v6/audiobooks/new"))
        app.await("the new books") { app.shows("Northern Roads") }
    }

    @Test
    fun paidBookOffersBuyNotListen() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("Northern Roads")
        app.await("the card's price") { app.shows("Купить за 299") && app.shows("Подписка за 549") }
        assertFalse(app.isShown(R.id.btn_lister))
    }

    /** A pull-to-refresh that fails (the server gone) turns the spinner off again. */
    @Test
    fun failedRefreshStopsTheSpinner() {
        app.launch(R.id.dashboard_item_showcase)
        app.await("showcase blocks") { app.shows("Free to listen") }
        val feature = ViewModelProvider(app.fragments().filterIsInstance<ShowcaseTabFragment>().single())[ShowcaseFeature::class.java]
        // Every state is recorded as it is set, so the spinner's on and off are both seen.
        val spinner = CopyOnWriteArrayList<Boolean>()
        feature.getState().onEach { spinner += it.isRefreshing }.launchIn(CoroutineScope(Dispatchers.Unconfined))
        backend.server.stop()
        feature.accept(ShowcaseFeature.Msg.Refresh)
        app.await("the spinner on, then off") { true in spinner && !spinner.last() }
        assertFalse(app.view<SwipeRefreshLayout>(R.id.srl_showcase).isRefreshing)
    }
}
