package ru.elretix.droid.shared.entity

/**
 * Built by Bookmark.toPresentation; timeString holds the preformatted text of time.
 */
data class BookmarkPresentation(
    val id: Int,
    val title: String,
    val part: Int,
    val chapter: Int,
    val time: Long,
    val timeString: String,
    val targetId: Int
)
