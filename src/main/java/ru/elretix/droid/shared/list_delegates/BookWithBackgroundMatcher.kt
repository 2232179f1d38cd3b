/*
 * Accepts any BookItemNetwork, which is the same test BookItemNetworkMatcher uses.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemNetwork

internal object BookWithBackgroundMatcher : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean {
        return it is BookItemNetwork
    }
}
