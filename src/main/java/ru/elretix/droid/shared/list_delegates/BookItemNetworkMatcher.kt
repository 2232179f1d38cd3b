package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemNetwork

/**
 * Accepts a list item only when it is a BookItemNetwork instance.
 */
internal object BookItemNetworkMatcher : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean {
        return it is BookItemNetwork
    }
}
