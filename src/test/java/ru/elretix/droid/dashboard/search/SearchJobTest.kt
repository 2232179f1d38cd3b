package ru.elretix.droid.dashboard.search

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.profile.AppDriver
import ru.elretix.droid.dashboard.showcase.isShown
import ru.elretix.droid.shared.ui.widgets.SearchView

/** Job 12: search from the showcase finds the server's books; a query with no match shows the empty state. */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    @Test
    fun searchFindsBooksAndShowsEmptyState() {
        app.launch(R.id.dashboard_item_showcase)
        app.click(R.id.btn_search)
        app.await("popular queries") { app.shows("lighthouse") }
        app.view<SearchView>(R.id.sv_library).setQuery("Lighthouse")
        app.await("found book") { app.shows("The Lighthouse Keeper") }
        app.view<SearchView>(R.id.sv_library).setQuery("zzzz")
        app.await("empty state") { app.isShown(R.id.tv_empty) && !app.shows("The Lighthouse Keeper") }
    }
}
