package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Books comparator by title name first letter
 */
internal class TitleFirstLetterComparator : Comparator<BookItemNetwork> {

    override fun compare(
            o1: BookItemNetwork,
            o2: BookItemNetwork
    ): Int {
        // Chars compare case-sensitively by code; an empty title sorts first, and shared first
        // letters tie.
        return compareValues(
                o1.title.getOrNull(0), // first char
                o2.title.getOrNull(0) // first char
        )
    }

}
