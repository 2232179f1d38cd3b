/*
 * Builds the full review presentation, which includes the reviewed book as a list item and an
 * ownership flag taken from Prefs.
 */
package ru.elretix.droid.shared.converters

import ru.elretix.droid.shared.entity.review.FullReviewPresentation
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.system.storage.Prefs

class ReviewToFullReviewPresentationMapper(
    private val bookNetworkToBookItemPresentationMapper: BookNetworkToBookItemPresentationMapper,
    private val prefs: Prefs
) {

    /**
     * This needs a non-null target; the !! throws otherwise. The rating is truncated by toInt, and
     * the nested book gets the default index 0.
     */
    fun invoke(review: ReviewNetwork): FullReviewPresentation {
        review.run {
            return FullReviewPresentation(
                    id, title, text, user.full_name, target_rating.toInt(), isOwn = prefs.user?.id == user_id,
                    target = bookNetworkToBookItemPresentationMapper.invoke(this.target!!), avatarUrl = this.user.pictures?.original
            )
        }
    }

}
