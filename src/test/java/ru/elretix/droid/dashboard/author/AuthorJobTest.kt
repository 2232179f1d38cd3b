/*
 * Covers following an author and following a group through AppDriver, against the backend that
 * BackendRule provides. followedAuthors() reads the follow count from FollowsRepository, and the
 * first test waits on that count going to 1 and back to 0. In the first test the follow is made by
 * pressing the subscribe button on the author page and dropped by the same button on the follows
 * screen. The second test makes its follows through MainApiClient directly and then signals the
 * change through Changes, checking that the follows screen reloads while the series tab stays
 * selected.
 */
package ru.elretix.droid.dashboard.author

import com.github.terrakok.cicerone.Router
import com.google.android.material.tabs.TabLayout
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.FollowsRepository
import ru.elretix.droid.shared.utils.Changes

/** Following an author from the author page; the follows screen lists and drops it. */
@RunWith(AppTestRunner::class)
class AuthorJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * The size of the first part of the pair that getAuthorAndGroupFollows returns.
     */
    private fun followedAuthors() = app.call { app.get<FollowsRepository>().getAuthorAndGroupFollows().first.size }

    @Test
    fun followAuthorThenUnfollowFromFollows() {
        app.launch(R.id.dashboard_item_showcase)
        app.get<Router>().navigateTo(app.get<Screens>().author(1))
        app.await("author's books") { app.shows("Clara Winters") && app.shows("Garden of Numbers") }
        // The same button id toggles the follow here and, on the follows screen, removes it.
        app.click(R.id.btn_subscribe)
        app.await("followed") { followedAuthors() == 1 }
        app.get<Router>().navigateTo(app.get<Screens>().follows())
        app.await("follow listed") { app.shows("Clara Winters") }
        app.click(R.id.btn_subscribe)
        app.await("unfollowed") { followedAuthors() == 0 && !app.shows("Clara Winters") }
    }

    /** A follow made elsewhere reloads the follows; the series tab keeps showing series. */
    @Test
    fun reloadKeepsTheSeriesTab() {
        app.launch(R.id.dashboard_item_showcase)
        // Followed through the API, not the screen, so the follows screen learns of it only by
        // loading.
        app.call { app.get<MainApiClient>().follow(1, "Author") }
        app.get<Router>().navigateTo(app.get<Screens>().follows())
        app.await("follow listed") { app.shows("Clara Winters") }
        // Tab index 1 is the one that no longer lists the followed author once it is selected.
        app.view<TabLayout>(R.id.tl_follows).getTabAt(1)!!.select()
        app.await("the series tab") { !app.shows("Clara Winters") }
        app.call { app.get<MainApiClient>().follow(5, "Group") }
        // Announces the follow made through the API, which should make the follows screen reload
        // while tab 1 stays selected.
        app.get<Changes>().onSubscribeStateChanged()
        app.await("the new follow on the series tab") { app.shows("Editor's picks") && !app.shows("Clara Winters") }
    }
}
