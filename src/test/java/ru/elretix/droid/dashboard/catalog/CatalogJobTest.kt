package ru.elretix.droid.dashboard.catalog

import com.github.terrakok.cicerone.Router
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.ui.widgets.SearchView

/** A genre shows its sub-genres with their books; a genre group's format filter narrows its books. */
@RunWith(AppTestRunner::class)
class CatalogJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    @Test
    fun genreShowsSubGenresWithBooks() {
        app.launch(R.id.dashboard_item_catalog)
        app.clickText("Fiction")
        app.await("sub-genre with its books") { app.shows("Classics") && app.shows("The Lighthouse Keeper") }
    }

    /** A search typed in one genre does not narrow the books of the genre opened next. */
    @Test
    fun searchInOneGenreLeavesTheNextGenresBooks() {
        app.launch(R.id.dashboard_item_catalog)
        app.clickText("Science")
        app.await("the genre's books") { app.shows("Quiet Engines") }
        app.view<SearchView>(R.id.sv_books).setQuery("Garden")
        app.await("the search's book") { app.shows("Garden of Numbers") && !app.shows("Quiet Engines") }
        app.get<Router>().exit()
        app.clickText("Fiction")
        app.await("sub-genre with its books") { app.shows("Classics") && app.shows("The Lighthouse Keeper") }
    }

    @Test
    fun groupFilterNarrowsBooks() {
        filterFiction("Электронная книга")
        app.await("e-books only") { app.shows("A Small Book of Rivers") && !app.shows("The Lighthouse Keeper") }
    }

    @Test
    fun audioAndTextFilterShowsAudiobooksWithText() {
        filterFiction("Аудио и текст")
        app.await("audiobooks with text only") {
            app.shows("The Lighthouse Keeper") && !app.shows("Northern Roads") && !app.shows("A Small Book of Rivers")
        }
    }

    /** Opens the Fiction group from the showcase and applies one format filter. */
    private fun filterFiction(format: String) {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("Fiction")
        app.await("group books") { app.shows("The Lighthouse Keeper") }
        app.click(R.id.btn_filters)
        app.clickText(format)
        app.click(R.id.btn_close)
    }
}
