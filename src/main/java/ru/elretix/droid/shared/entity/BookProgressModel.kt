package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

/**
 * Keeps progress as two raw Long values, fullTime and totalDuration, not as a percent.
 */
data class BookProgressModel(
    val bookId: Int,
    val type: Constants.TargetType,
    val imageUrl: String?,
    val fullTime: Long,
    val totalDuration: Long
)
