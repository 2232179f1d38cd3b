/*
 * Covers search from the showcase and from a book's More sheet. Opening search shows popular
 * queries before anything is typed. A matching query lists the book, and a query with no match
 * shows tv_empty with the earlier result gone. From the More sheet, search by reader opens the
 * library search with that reader's books.
 */
package ru.elretix.droid.dashboard.search

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.ui.widgets.SearchView

/**
 * Search from the showcase finds the server's books, a query with no match shows the
 * empty state; the book's More sheet searches by its reader.
 */
@RunWith(AppTestRunner::class)
class SearchJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    @Test
    fun searchFindsBooksAndShowsEmptyState() {
        app.launch(R.id.dashboard_item_showcase)
        app.click(R.id.btn_search)
        // Popular queries load when search opens, so one of them showing means the screen is ready
        // for a query.
        app.await("popular queries") { app.shows("lighthouse") }
        app.view<SearchView>(R.id.sv_library).setQuery("Lighthouse")
        app.await("found book") { app.shows("The Lighthouse Keeper") }
        app.view<SearchView>(R.id.sv_library).setQuery("zzzz")
        // The empty state alone is not enough; the earlier result must also be gone, or stale rows
        // could pass the check.
        app.await("empty state") { app.isShown(R.id.tv_empty) && !app.shows("The Lighthouse Keeper") }
    }

    @Test
    fun moreSheetSearchesByReader() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("Northern Roads")
        // The card is ready once it shows its price label, which appears because this book is not
        // bought.
        app.await("the card") { app.shows("Купить за 299") }
        app.click(R.id.btn_options)
        app.click(R.id.btn_to_reader)
        // The library search view must be shown together with another book by the same reader.
        app.await("the reader's books") { app.isShown(R.id.sv_library) && app.shows("Garden of Numbers") }
    }
}
