/*
 * Identity here is full equality, so any changed field means another item.
 */
package ru.elretix.droid.shared.list_delegates

internal object BookWithBackgroundItemEquality : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean {
        return old == new
    }
}
