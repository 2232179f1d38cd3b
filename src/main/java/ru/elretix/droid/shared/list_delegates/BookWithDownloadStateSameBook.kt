/*
 * Treats two rows as the same list item when their books share a bookId, whatever their download
 * state.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemWithState

internal object BookWithDownloadStateSameBook :
    (BookItemWithState, BookItemWithState) -> Boolean {
    override fun invoke(old: BookItemWithState, new: BookItemWithState): Boolean =
        old.item.bookId == new.item.bookId
}
