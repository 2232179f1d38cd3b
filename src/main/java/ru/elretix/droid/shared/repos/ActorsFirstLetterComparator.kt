package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Books comparator by actors name first letter
 */
internal class ActorsFirstLetterComparator : Comparator<BookItemNetwork> {

    override fun compare(
            o1: BookItemNetwork,
            o2: BookItemNetwork
    ): Int {
        // The first actor is compared as a whole; null or empty actors sort before any present
        // value.
        return compareValues(
                o1.actors?.getOrNull(0), // first actor
                o2.actors?.getOrNull(0) // first actor
        )
    }

}
