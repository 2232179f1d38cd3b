/*
 * Orders books by purchasedMs, newest first.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Books comparator by purchased date (descending)
 */
internal class PurchasedMsDescendingComparator : Comparator<BookItemNetwork> {

    override fun compare(
            o1: BookItemNetwork,
            o2: BookItemNetwork
    ): Int {
        // The arguments are swapped to reverse the order. If purchasedMs is null, such books sort
        // last, since compareValues ranks null lowest.
        return compareValues(
                o2.purchasedMs,
                o1.purchasedMs
        )
    }

}
