/*
 * Wraps any item with a selection flag that defaults to false; the companion extensions turn plain
 * lists into wrapped ones and count or unwrap the selected entries.
 */
package ru.elretix.droid.shared.entity

data class Selectable<T>(val item: T, val isSelected: Boolean = false)
{
    companion object {
        fun <T> List<Selectable<T>>.getSelectedCount() = filter { it.isSelected }.count()
        fun <T> List<Selectable<T>>.getSelected() = filter { it.isSelected }.map { it.item }
        /**
         * selectF sets each item's initial flag and keeps list order; by default nothing is
         * selected.
         */
        fun <T> List<T>.toSelectables(selectF: (T) -> Boolean = { false }) =
            map{ it.toSelectable(selectF(it)) }
        fun <T> T.toSelectable(selected: Boolean = false) = Selectable(this, selected)
    }
}
