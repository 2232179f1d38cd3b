/*
 * Converts network reviews into the stored review model and marks whether each one belongs to the
 * user held in Prefs.
 */
package ru.elretix.droid.shared.converters

import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.model.BookReviewLocalModel

class ReviewToBookReviewLocalModelMapper(
    private val prefs: Prefs
) {

    fun map(list: List<ReviewNetwork>) = list.map(::invoke)

    /**
     * isOwn compares the review's user_id with the id of the user stored in Prefs, so the result
     * depends on who is logged in at the time of mapping.
     */
    fun invoke(review: ReviewNetwork): BookReviewLocalModel {
        review.run {
            return BookReviewLocalModel(
                    id, text, target_rating, user.full_name, user.pictures?.original,
                    isOwn = user_id == prefs.user?.id
            )
        }
    }
}
