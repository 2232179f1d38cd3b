/*
 * Pairs one Selection with its list of BookItemNetwork entries.
 */
package ru.elretix.droid.shared.entity

data class SelectionWithItems(
    val item: Selection,
    val items: List<BookItemNetwork>
)
