/*
 * Sealed set of row kinds for a bookmark list: a title header keyed by target id, a bookmark with
 * selection state, or a wrapped EPUB bookmark.
 */
package ru.elretix.droid.shared.entity

sealed class BookmarkEntity {
    data class BookTitle(
        val targetId: Int,
        val title: String?
    ): BookmarkEntity()

    data class Bookmark(
        val title: String,
        val id: Int,
        val part: Int,
        val chapter: Int,
        val timeSecs: Long,
        val timeString: String,
        val targetId: Int,
        val isSelected: Boolean
    ): BookmarkEntity()

    data class EpubBookmarkEntity(
        val item: EpubBookmark
    ): BookmarkEntity()
}
