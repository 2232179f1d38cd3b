/*
 * Treats two progress entries as the same list item when their bookId matches, whatever their
 * progress or image values.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookProgressPresentation

internal object BookProgressIdEquality :
    (BookProgressPresentation, BookProgressPresentation) -> Boolean {
    override fun invoke(o: BookProgressPresentation, n: BookProgressPresentation): Boolean {
        return o.bookId == n.bookId
    }
}
