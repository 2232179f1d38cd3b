/*
 * Exercises the EPUB reader on book 201 through the app's own navigation. openReader pushes the
 * reader screen with the Router and Screens taken from app.get, then waits until the navigator's
 * pager holds three resources. reader() and navigator() look the fragments up again on every call,
 * so after an exit or a recreation they return the current instances and not stale ones. Stored
 * effects, such as saved progression, bookmarks and the deleted book, are read straight from
 * EpubBooksDao and EpubBooksRepository through app.call.
 */
package ru.elretix.droid.reader

import android.view.View
import com.github.terrakok.cicerone.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.reader.fragment.ReaderFragment
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.repos.EpubBooksRepository
import ru.elretix.droid.shared.system.storage.database.dao.EpubBooksDao
import ru.elretix.droid.shared.ui.widgets.SearchView
import java.io.File

/** The free EPUB 201 ("A Small Book of Rivers", 3 chapters) read from the stand-in server. */
@RunWith(AppTestRunner::class)
class ReaderJobsTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * last() picks the newest ReaderFragment when more than one is present, and throws when there
     * is none.
     */
    private fun reader() = app.fragments().filterIsInstance<ReaderFragment>().last()

    /**
     * The navigator is the reader's child fragment under this tag; the cast throws if no fragment
     * holds the tag.
     */
    private fun navigator() = reader().childFragmentManager.findFragmentByTag("navigatorFragmentTag") as EpubNavigatorFragment

    /** Opens the reader through the app's router, as a book card's Read button does. */
    private fun openReader(): EpubNavigatorFragment {
        app.get<Router>().navigateTo(app.get<Screens>().reader(BOOK))
        // A count of 3 matches the book's three chapters; the ?. makes the check false rather than
        // failing while the pager has no adapter yet.
        app.await("the book's pages") { navigator().resourcePager.adapter?.count == 3 }
        return navigator()
    }

    private fun press(id: Int) {
        // The button is looked up in the reader's own view, and !! fails at once if the reader has
        // no such button.
        reader().requireView().findViewById<View>(id)!!.performClick()
        app.step()
    }

    @Test
    fun opensAtFirstChapterAndReopensAtSavedPosition() {
        app.launch(R.id.dashboard_item_showcase, login = false)
        val first = openReader()
        // A book opened for the first time starts on pager item 0, whose locator points at
        // ch1.xhtml.
        assertEquals(0, first.resourcePager.currentItem)
        assertTrue(first.currentLocator.value.href.endsWith("ch1.xhtml"))

        // Moving the pager directly to item 1 should make the reader store ch2.xhtml in the book's
        // progression.
        first.resourcePager.currentItem = 1
        app.await("the position saved") {
            // ?.progression makes a missing row count as "not yet saved" instead of throwing.
            app.call { app.get<EpubBooksDao>().get(BOOK) }?.progression?.contains("ch2.xhtml") == true
        }
        // Exiting closes the reader, so the second openReader builds a new navigator that has to
        // restore item 1 from the stored progression.
        app.get<Router>().exit()
        app.step()
        val again = openReader()
        app.await("the saved chapter") { again.resourcePager.currentItem == 1 }
    }

    @Test
    fun contentsBookmarkSearchAndDelete() {
        app.launch(R.id.dashboard_item_showcase, login = false)
        openReader()

        press(R.id.btn_bookmark)
        app.await("the bookmark stored") { app.call { app.get<EpubBooksRepository>().bookmarksForBook(BOOK) }.size == 1 }

        press(R.id.btn_content)
        app.await("the table of contents") { app.shows("The Slow River") && app.shows("The River Mouth") }
        app.click(R.id.btn_close)

        press(R.id.btn_search)
        app.view<SearchView>(R.id.sv_epub).setQuery("salt")
        app.await("the search hit") { app.shows("salt water mix") }
        app.click(R.id.btn_close)

        // The row is read before deleting so that its file path in href can still be checked
        // afterwards.
        val book = app.call { app.get<EpubBooksDao>().get(BOOK) }!!
        press(R.id.btn_content)
        app.click(R.id.btn_delete)
        // android.R.id.button1 is the positive button of a platform AlertDialog, here the delete
        // confirmation.
        app.click(android.R.id.button1)
        app.await("the book deleted") { app.call { app.get<EpubBooksDao>().get(BOOK) } == null }
        // Deleting must remove the downloaded file and the book's bookmarks together with the row.
        assertTrue(!File(book.href).exists())
        assertTrue(app.call { app.get<EpubBooksRepository>().bookmarksForBook(BOOK) }.isEmpty())
    }

    /** After a configuration change the restored reader still stores a bookmark. */
    @Test
    fun bookmarkAfterRecreation() {
        app.launch(R.id.dashboard_item_showcase, login = false)
        openReader()
        // recreate() rebuilds the activity as on a configuration change; app.activity is
        // reassigned so that later lookups use the new activity.
        app.activity = app.controller.recreate().get()
        // The wait is repeated because navigator() now returns the restored fragment, whose pager
        // fills again.
        app.await("the restored pages") { navigator().resourcePager.adapter?.count == 3 }
        press(R.id.btn_bookmark)
        app.await("the bookmark stored") { app.call { app.get<EpubBooksRepository>().bookmarksForBook(BOOK) }.size == 1 }
    }

    /** A bookmark made in the reader is listed under its book in the profile's bookmarks. */
    @Test
    fun bookmarkListedInProfile() {
        // Launched on the profile tab, so exiting the reader lands back on the profile, where the
        // bookmarks button is.
        app.launch(R.id.dashboard_item_profile)
        openReader()
        press(R.id.btn_bookmark)
        app.await("the bookmark stored") { app.call { app.get<EpubBooksRepository>().bookmarksForBook(BOOK) }.size == 1 }
        app.get<Router>().exit()
        app.click(R.id.btn_bookmarks)
        app.await("the book's bookmark") { app.shows("A Small Book of Rivers") }
    }

    private companion object {
        /**
         * The book id used for every Router, DAO and repository call in these tests.
         */
        const val BOOK = 201
    }
}
