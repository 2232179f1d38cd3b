/*
 * Checks that My Books lists only the books the reader has bought, and that the sort filter
 * reorders them. Purchases are granted on the server before the tab opens. order reads the titles
 * from the RecyclerView adapter, and sortBy opens the filter and taps an option. Each check polls
 * with await, because the list reloads asynchronously after every tap.
 */
package ru.elretix.droid.dashboard.my_books

import androidx.recyclerview.widget.RecyclerView
import com.rerekt.rekukler.MultiBindingAdapter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.elretix.droid.AppTestRunner
import ru.elretix.droid.BackendRule
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.AppDriver
import ru.elretix.droid.shared.entity.BookItemWithState

/** My Books lists the reader's bought books, ordered by the sort filter. */
@RunWith(AppTestRunner::class)
class MyBooksJobTest {

    @get:Rule
    val backend = BackendRule()

    private val app = AppDriver()

    /**
     * Only BookItemWithState rows are kept, so headers or other row types never count toward the
     * size or the order; the cast throws if the adapter is not a MultiBindingAdapter.
     */
    private fun order() = (app.view<RecyclerView>(R.id.rv_books).adapter as MultiBindingAdapter).items
        .filterIsInstance<BookItemWithState>().map { it.item.title }

    /**
     * The filter has to be opened first, because the option ids name views inside it that can only
     * be clicked once it is shown.
     */
    private fun sortBy(option: Int) {
        app.click(R.id.btn_filter)
        app.click(option)
    }

    @Test
    fun sortFilterOrdersBoughtBooks() {
        // Both purchases are granted before launch, so the first load of the tab already sees two
        // bought books.
        backend.server.grantPurchase("reader@example.com", 102, "t102")
        backend.server.grantPurchase("reader@example.com", 103, "t103")
        app.launch(R.id.dashboard_item_my_books)
        // Sorting starts only after both rows are present; a click on a half-loaded list could be
        // overwritten by the later load.
        app.await("bought books") { order().size == 2 }
        sortBy(R.id.tv_by_name)
        // Both sorts are asserted because they give opposite orders, Northern Roads before Quiet
        // Engines by title and the reverse by author, so each passing check shows the sort really
        // changed.
        app.await("by title") { order() == listOf("Northern Roads", "Quiet Engines") }
        sortBy(R.id.tv_by_author)
        app.await("by author") { order() == listOf("Quiet Engines", "Northern Roads") }
    }
}
