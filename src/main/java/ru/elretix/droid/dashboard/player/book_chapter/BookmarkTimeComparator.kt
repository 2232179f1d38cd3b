/*
 * Orders bookmark presentations by time, ascending, through compareValues.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import ru.elretix.droid.shared.entity.BookmarkPresentation

class BookmarkTimeComparator : Comparator<BookmarkPresentation> {
    override fun compare(o1: BookmarkPresentation, o2: BookmarkPresentation): Int {
        return compareValues(o1.time, o2.time)
    }
}
