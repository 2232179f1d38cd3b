package ru.elretix.droid.shared.ui.base.elm

import android.app.Application
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paging rules the book lists rest on (on the Android host, as the coroutines look for it). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaginatorTest {

    /** An item changed (a like) while the next page loads keeps its change once the page arrives. */
    @Test
    fun itemModifiedWhileAPageLoadsKeepsItsChange() = runBlocking {
        val secondPage = CompletableDeferred<List<Int>>()
        val paginator = Paginator<Int>({ page, size -> if (page == 1) (1..size).toList() else secondPage.await() })
        withTimeout(10_000) { paginator.state.first { it is Paginator.State.Data } }
        paginator.accept(Paginator.Wish.LoadMore())
        withTimeout(10_000) { paginator.state.first { it is Paginator.State.NewPageProgress } }
        paginator.accept(Paginator.Wish.ModifyItem({ it == 1 }) { -1 })
        secondPage.complete(listOf(16))
        val loaded = withTimeout(10_000) { paginator.state.first { it is Paginator.State.FullData } }
        assertEquals(listOf(-1) + (2..16), loaded.list)
    }
}
