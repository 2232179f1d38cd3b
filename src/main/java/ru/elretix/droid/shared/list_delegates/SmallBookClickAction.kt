/*
 * A row click listener that holds one book and the callback. Any click passes that book's id,
 * title and type and ignores the clicked view.
 */
package ru.elretix.droid.shared.list_delegates

import android.view.View
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork

internal class SmallBookClickAction(
    private val onClick: (bookId: Int, title: String, type: Constants.TargetType) -> Unit,
    private val book: BookItemNetwork
) : (View) -> Unit {

    override fun invoke(view: View) {
        onClick(book.bookId, book.title, book.type)
    }

}
