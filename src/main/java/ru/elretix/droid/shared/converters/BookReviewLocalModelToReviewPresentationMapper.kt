/*
 * Converts a stored review into a presentation model; the caller supplies the target type and id.
 */
package ru.elretix.droid.shared.converters

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.system.storage.database.model.BookReviewLocalModel

class BookReviewLocalModelToReviewPresentationMapper() {
    /**
     * The rating goes through toInt, which drops any fraction, so 4.5 shows as 4.
     */
    operator fun invoke(localModel: BookReviewLocalModel, targetType: Constants.TargetType, targetId: Int): ReviewPresentation {
        localModel.run {
            return ReviewPresentation(
                    id, authorAvatarUrl, authorFullName, text, rating.toInt(), targetId, isOwn, targetType
            )
        }
    }

}
