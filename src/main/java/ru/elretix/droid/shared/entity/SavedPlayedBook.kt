/*
 * Room stores each saved playback as one playing_history row with a chapter position and a
 * position; bookId is the primary key.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playing_history")
data class SavedPlayedBook(
    @PrimaryKey val bookId: Int,
    val chapterPosition: Int,
    val position: Long
)
