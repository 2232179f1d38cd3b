package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Books comparator by author name first letter
 */
internal class AuthorFirstLetterComparator : Comparator<BookItemNetwork> {

    override fun compare(
            o1: BookItemNetwork,
            o2: BookItemNetwork
    ): Int {
        // Only the first character counts; a book with no authors or an empty name compares as
        // null, which sorts first.
        return compareValues(
                o1.authors.firstOrNull()?.name?.getOrNull(0), // first author
                o2.authors.firstOrNull()?.name?.getOrNull(0) // first author
        )
    }

}
