/*
 * Holds all details shown for a single book, with nullable fields for optional parts such as
 * actors, fragment, files and the EPUB link.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.entity.review.ReviewPresentation

/**
 * isAvailable is recomputed from stateButtons on each read and is not part of data-class equality,
 * so an empty list makes it false.
 */
data class BookPresentation(
    val id: Int,
    val price: Float,
    val imageUrl: String,
    val title: String,
    val authors: List<IdName>,
    val rating: Int,
    val ratingCount: Int,
    val hasAudio: Boolean,
    val hasText: Boolean,
    val size: String,
    val duration: String,
    val actors: String?,
    val description: String,
    val fragment: String?,
    val isLiked: Boolean,
    val reviews: List<ReviewPresentation>,
    val isCanBeAddedToSubscription: Boolean,
    val isReviewWrote: Boolean,
    val files: List<BookFile>?,
    val canBeGifted: Boolean,
    val keywords: List<String> = emptyList(),
    val stateButtons: List<Buttons>,
    val epubUrl: String?,
    val type: BookContentType,
    val sku: String,
    val availableBySubscription: Boolean) {
    // The book counts as available when it offers a read or listen action
    val isAvailable: Boolean
        get() = stateButtons.any { it is Buttons.Read || it is Buttons.Listen }
}
