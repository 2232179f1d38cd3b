/*
 * Holds one book as a row of a Room table keyed by the book id, with its display, purchase, audio
 * and review details. Fields of list or object types, such as authors, price, reviews, files and
 * type, need Room type converters before they can be stored in a column.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.elretix.droid.shared.system.storage.database.model.BookReviewLocalModel

/**
 * Since id is the primary key, inserting a second row with an existing id conflicts with the
 * stored row, and the insert's conflict strategy decides the outcome.
 */
@Entity(tableName = "books_presentation_dao")
data class BookLocalModel(
    @PrimaryKey val id: Int,
    val imageUrl: String,
    val title: String,
    val authors: List<IdName>,
    val rating: Int,
    val hasAudio: Boolean,
    val hasText: Boolean,
    val isPurchased: Boolean,
    val isAvailable: Boolean,
    val price: Prices,
    val size: String,
    val duration: String,
    val actors: String?,
    val description: String,
    val sample: String?,
    val isLiked: Boolean,
    val likesCount: Int,
    val reviewsCount: Int,
    val reviews: List<BookReviewLocalModel>?,
    val isFeedbackWrote: Boolean,
    val isCanBeAddedToSubscription: Boolean,
    val purchasedMs: Long? = null,
    val files: List<BookFile>?,
    val canBeGifted: Boolean,
    val keywords: String?,
    val epubUrl: String?,
    val type: BookContentType,
    val fragment: String?,

    val availableBySubscription: Boolean = false
)
