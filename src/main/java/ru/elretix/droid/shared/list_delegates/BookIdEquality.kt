package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Treats two books as the same list item when their bookId values match, whatever their other
 * fields hold.
 */
internal object BookIdEquality : (BookItemNetwork, BookItemNetwork) -> Boolean {
    override fun invoke(o: BookItemNetwork, n: BookItemNetwork): Boolean {
        return o.bookId == n.bookId
    }
}
