/*
 * Holds one book review, with its author's details, as a plain value.
 */
package ru.elretix.droid.shared.system.storage.database.model

data class BookReviewLocalModel(
    val id: Int,
    val text: String,
    val rating: Float,
    val authorFullName: String,
    val authorAvatarUrl: String?,
    val isOwn: Boolean,
)
