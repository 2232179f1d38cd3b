/*
 * Converts a network review into the short presentation model and marks it as the user's own when
 * its user_id matches the one in Prefs.
 */
package ru.elretix.droid.shared.converters

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.system.storage.Prefs

class ReviewToReviewPresentationMapper(private val prefs: Prefs) {

    /**
     * A review without a target still maps, with targetId 0 and targetType Book. The rating is
     * truncated by toInt.
     */
    fun invoke(review: ReviewNetwork): ReviewPresentation {
        review.run {
            return ReviewPresentation(
                    id, user.pictures?.original, authorName = user.full_name,
                    text = text, rating = target_rating.toInt(), isOwn = prefs.user?.id == user_id,
                    targetId = target?.id ?: 0, targetType = review.target?.type ?: Constants.TargetType.Book
            )
        }
    }

}
