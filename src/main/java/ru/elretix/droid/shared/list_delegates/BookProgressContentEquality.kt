/*
 * Treats two progress entries as the same content only when equals holds.
 */
package ru.elretix.droid.shared.list_delegates

internal object BookProgressContentEquality : (Any, Any) -> Boolean {
    override fun invoke(old: Any, new: Any): Boolean {
        return old == new
    }
}
