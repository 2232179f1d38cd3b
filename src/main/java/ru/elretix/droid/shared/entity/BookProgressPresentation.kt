/*
 * Display form of a book's progress, given as a whole-number percent.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class BookProgressPresentation(
    val bookId: Int,
    val type: Constants.TargetType,
    val imageUrl: String?,
    val progressPercent: Int
)
