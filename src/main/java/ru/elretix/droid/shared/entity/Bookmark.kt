/*
 * Holds one bookmark with its part, chapter, time and target, and converts it into the flat form
 * that is stored in the bookmarks table.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.utils.getStringDurationSeconds

data class Bookmark(
    val id: Int,
    val type: String,
    val title: String,
    val part: Int,
    val chapter: Int,
    val part_title: String,
    val chapter_title: String,
    val time: Long,
    val target: Target
) {
    /**
     * Drops the type and the part and chapter titles, keeps only the target's id, and adds the
     * time formatted as text.
     */
    fun toPresentation(): BookmarkPresentation {
        return BookmarkPresentation(
            this.id,
            this.title,
            this.part,
            this.chapter,
            this.time,
            getStringDurationSeconds(this.time),
            this.target.id
        )
    }
}
