/*
 * Accepts a list item only when it is a BookItemWithState instance.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookItemWithState

internal object BookWithDownloadStateMatcher : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean {
        return it is BookItemWithState
    }
}
