/*
 * Navigates from the showcase to the news list and into one news item, waits for that item's book
 * to show, then likes it. The like is confirmed by fetching book 101 again from the API through
 * BooksRepository, not from the screen, so the check only passes once the server has stored it.
 */
package ru.elretix.droid.dashboard.news

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.BooksRepository

/** The news list opens a news item with its books; a like there reaches the server. */
@RunWith(AppTestRunner::class)
class NewsJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * This is re-run on every poll of await, and each run is a fresh request through the
     * repository's API method.
     */
    private fun isLiked() = app.call { app.get<BooksRepository>().getBookFromApi(101, Constants.TargetType.Audiobook).isLiked }

    @Test
    fun newsItemShowsItsBookAndLikesIt() {
        app.launch(R.id.dashboard_item_showcase)
        app.clickText("News")
        app.clickText("New at the lighthouse")
        app.await("the news' book") { app.shows("The Lighthouse Keeper") }
        app.click(R.id.btn_like)
        app.await("liked on the server") { isLiked() }
    }
}
