/*
 * Builds the detailed local book model from a network book, the book's stored reviews, whether the
 * user has written a review, and optional file data. Gson decodes the JSON-encoded likes and
 * ticket fields, and Prefs supplies the login state used to decide whether the book can be gifted.
 */
package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.AvailableByTicket
import ru.elretix.droid.shared.entity.BookFiles
import ru.elretix.droid.shared.entity.BookLocalModel
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.model.BookReviewLocalModel
import ru.elretix.droid.shared.utils.getPrettyStringFromBytes

class BookNetworkToModelMapper(
    private val gson: Gson,
    private val prefs: Prefs
) {
    companion object {
        /**
         * Only the first this many reviews are kept in the model; the rest are dropped by take.
         */
        private const val MAX_REVIEWS_COUNT = 2
    }

    operator fun invoke(book: BookNetwork, reviews: List<BookReviewLocalModel>, isReviewWrote: Boolean, bookFiles: BookFiles? = null) = book.run {
        val isLiked = my_likes_count.parseLikesCount(gson) > 0
        // Here a missing has_text means false, unlike the list-item mapper, which infers it from
        // the type. A missing bundle gives a size of 0 bytes and the "0 м." duration. Both
        // likesCount and reviewsCount take rating.count.
        BookLocalModel(
                id, pictures?.original ?: "", title, authors,
                rating.avg.toInt(), type == Constants.TargetType.Audiobook, has_text ?: false, isPurchased, available, prices,
                getPrettyStringFromBytes(bundle?.size ?: 0L), bundle?.duration.getPrettyDurationFromSeconds(), actors, description, "", isLiked = isLiked, likesCount = rating.count,
                reviews = reviews.take(MAX_REVIEWS_COUNT), isFeedbackWrote = isReviewWrote,
                isCanBeAddedToSubscription = available_by_ticket?.let { encodedTickets ->
                    runCatching {
                        // available_by_ticket holds a JSON string. The book can be added to a
                        // subscription only when personal or saled is true and the book is not
                        // purchased. A parse failure or a null field yields false.
                        gson.fromJson(encodedTickets, AvailableByTicket::class.java)
                    }.onFailure {
                        // A decode error is only printed; the mapping carries on with false.
                        it.printStackTrace()
                    }.getOrNull()?.let { (it.personal == true || it.saled == true) && !isPurchased } ?: false
                } ?: false,
                files = bookFiles?.files?.content?.values?.toList(),
                canBeGifted = !gifted && isPurchased && prefs.isLoggedIn,
                keywords = keywords,
                reviewsCount = rating.count,
                epubUrl = file?.url,
                type = type.getBookContentType(),
                fragment = fragment?.url,
                availableBySubscription = available_by_subscription
        )
    }

}
