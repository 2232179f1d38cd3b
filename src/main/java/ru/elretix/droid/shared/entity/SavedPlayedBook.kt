package ru.elretix.droid.shared.entity

/**
 * position is Long while chapterPosition is Int, so position may exceed Int range.
 */
data class SavedPlayedBook(
    val bookId: Int,
    val chapterPosition: Int,
    val position: Long
)
