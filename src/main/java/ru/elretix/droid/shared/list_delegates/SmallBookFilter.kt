/*
 * Selects the list items this delegate handles: only BookItemNetwork instances, subtypes included.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemNetwork

internal object SmallBookFilter : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean = it is BookItemNetwork
}
