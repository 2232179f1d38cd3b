/*
 * Reports unchanged content when the two items are equal by equals().
 */
package ru.elretix.droid.shared.list_delegates

internal object ChapterSameContent : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean {
        return old == new
    }
}
