/*
 * Accepts a list item only when it is a BookProgressPresentation instance.
 */
package ru.elretix.droid.shared.list_delegates

import ru.elretix.droid.shared.entity.BookProgressPresentation

internal object BookProgressMatcher : (Any) -> Boolean {
    override fun invoke(it: Any): Boolean {
        return it is BookProgressPresentation
    }
}
