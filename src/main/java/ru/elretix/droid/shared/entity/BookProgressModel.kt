/*
 * Room entity keeping one row per book, keyed by bookId, with two Long time values.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.elretix.droid.shared.Constants

@Entity(tableName = "books_progress_dao")
data class BookProgressModel(
    @PrimaryKey val bookId: Int,
    val type: Constants.TargetType,
    val imageUrl: String?,
    val fullTime: Long,
    val totalDuration: Long
)
