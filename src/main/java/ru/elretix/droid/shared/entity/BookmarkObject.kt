/*
 * Pairs one target with a list of its bookmarks.
 */
package ru.elretix.droid.shared.entity

data class BookmarkObject(
    val target: Target,
    val bookmarks: List<Bookmark>
)
