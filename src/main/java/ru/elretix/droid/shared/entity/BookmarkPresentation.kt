/*
 * Room table row for a bookmark, keyed by id, storing the time both as a number and as
 * preformatted text.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks_dao")
data class BookmarkPresentation(
    @PrimaryKey val id: Int,
    val title: String,
    val part: Int,
    val chapter: Int,
    val time: Long,
    val timeString: String,
    val targetId: Int
)
