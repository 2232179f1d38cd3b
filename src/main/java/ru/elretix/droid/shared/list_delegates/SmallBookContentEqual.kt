/*
 * Items count as unchanged content exactly when equals returns true.
 */
package ru.elretix.droid.shared.list_delegates

internal object SmallBookContentEqual : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean = (old == new)
}
