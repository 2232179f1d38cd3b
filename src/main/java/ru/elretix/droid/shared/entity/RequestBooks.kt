/*
 * Pairs an optional title with a list of BookNetwork items.
 */
package ru.elretix.droid.shared.entity

data class RequestBooks(
    val title: String?,
    val objects: List<BookNetwork>
)
