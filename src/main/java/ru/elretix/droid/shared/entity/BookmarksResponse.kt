/*
 * Response wrapper whose bookmark list may be null, not just empty.
 */
package ru.elretix.droid.shared.entity

data class BookmarksResponse(
    val bookmarks: List<Bookmark>?
)
