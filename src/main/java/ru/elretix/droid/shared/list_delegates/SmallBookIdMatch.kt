/*
 * Treats two books as the same list item by bookId alone, even when other fields differ.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemNetwork

internal object SmallBookIdMatch : (BookItemNetwork, BookItemNetwork) -> Boolean {

    override fun invoke(o: BookItemNetwork, n: BookItemNetwork): Boolean {
        return o.bookId == n.bookId
    }

}
