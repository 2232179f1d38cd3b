/*
 * Follows an author from the author page and unfollows the same author from the follows screen.
 * Screens are opened through the Cicerone Router, and each step is checked against the server's
 * follow list through FollowsRepository.
 */
package ru.elretix.droid.dashboard.author

import com.github.terrakok.cicerone.Router
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.repos.FollowsRepository

/** Following an author from the author page; the follows screen lists and drops it. */
@RunWith(AppTestRunner::class)
class AuthorJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * Counts the first list of the pair the repository returns, read from the server off the main
     * thread.
     */
    private fun followedAuthors() = app.call { app.get<FollowsRepository>().getAuthorAndGroupFollows().first.size }

    @Test
    fun followAuthorThenUnfollowFromFollows() {
        app.launch(R.id.dashboard_item_showcase)
        // Opens author 1 directly through the Router rather than by tapping.
        app.get<Router>().navigateTo(app.get<Screens>().author(1))
        app.await("author's books") { app.shows("Clara Winters") && app.shows("Garden of Numbers") }
        app.click(R.id.btn_subscribe)
        app.await("followed") { followedAuthors() == 1 }
        app.get<Router>().navigateTo(app.get<Screens>().follows())
        app.await("follow listed") { app.shows("Clara Winters") }
        // The follows screen reuses the btn_subscribe id; here it unfollows.
        app.click(R.id.btn_subscribe)
        app.await("unfollowed") { followedAuthors() == 0 && !app.shows("Clara Winters") }
    }
}
