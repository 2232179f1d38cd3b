/*
 * Gets, adds, edits and deletes reviews through the API client, and maps network reviews into
 * presentation models. Each list that getReviews fetches is also written into the locally stored
 * book for that target and content type, if such a book exists. addReview and editReview send
 * their API calls in order and then fetch the list again, so they return the server's current list
 * rather than a locally patched one. getAllReviews parses the user's reviews one at a time with
 * Gson and keeps only those that have a target.
 */
package ru.elretix.droid.shared.repos

import com.google.gson.Gson
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.converters.ReviewToBookReviewLocalModelMapper
import ru.elretix.droid.shared.converters.ReviewToFullReviewPresentationMapper
import ru.elretix.droid.shared.converters.ReviewToReviewPresentationMapper
import ru.elretix.droid.shared.converters.getBookContentType
import ru.elretix.droid.shared.entity.review.FullReviewPresentation
import ru.elretix.droid.shared.entity.review.ReviewNetwork
import ru.elretix.droid.shared.entity.review.ReviewPresentation
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.dao.BooksPresentationDao

class ReviewsRepository(
    private val apiClient: MainApiClient,
    private val booksPresentationDao: BooksPresentationDao,
    private val prefs: Prefs,
    private val gson: Gson,
    private val reviewToReviewPresentationConverter: ReviewToReviewPresentationMapper,
    private val reviewToFullReviewPresentationConverter: ReviewToFullReviewPresentationMapper,
    private val reviewToBookReviewLocalModelMapper: ReviewToBookReviewLocalModelMapper
) {
    suspend fun getReviews(targetId: Int, type: TargetType): List<ReviewPresentation> {
        val response = apiClient.getReviews(targetId, type.networkValue)
        // The `!!` throws a NullPointerException when the response carries no objects list.
        val networkModels: List<ReviewNetwork> = response.objects!!
        // The stored book is updated before mapping, so its reviews are replaced with exactly what
        // the server just returned.
        updateBookFromReview(targetId, networkModels, type)
        return networkModels.map { reviewToReviewPresentationConverter.invoke(it) }
    }

    suspend fun like(reviewId: Int) = apiClient.like(reviewId, "Review", "like")

    suspend fun addReview(bookId: Int, text: String, rating: Float, type: TargetType) : List<ReviewPresentation>{
        apiClient.addReview(bookId, type.networkValue, text)
        // toInt truncates toward zero, so a rating of 4.7 is sent as 4.
        apiClient.addReviewRating(bookId, type.networkValue, rating.toInt())
        // The refetch also refreshes the stored book's reviews through updateBookFromReview.
        return getReviews(bookId, type)
    }

    suspend fun editReview(reviewId: Int, targetId: Int, text: String, rating: Float, type: TargetType): List<ReviewPresentation> {
        apiClient.editReview(reviewId, text)
        // The rating is posted against the target, not the review id, using the same call as
        // addReview.
        apiClient.addReviewRating(targetId, type.networkValue, rating.toInt())
        return getReviews(targetId, type)
    }

    suspend fun deleteReview(reviewId: Int) = apiClient.deleteReview(reviewId)

    suspend fun getAllReviews(): List<FullReviewPresentation> {
        // With no stored user, the request goes out with id 0.
        val userId = prefs.user?.id ?: 0
        val response = apiClient.getAllReviews(userId)
        // A null objects list becomes an empty list, and each element is parsed on its own, so one
        // bad element drops only itself.
        val networkModels = response.objects.orEmpty()
            .mapNotNull { runCatching { gson.fromJson(it, ReviewNetwork::class.java) }.getOrNull() }
        //что бы не крошилось на приведении json`а
        return networkModels
            .filter { it.target != null }
            .map { reviewToFullReviewPresentationConverter.invoke(it) }
    }

    private suspend fun updateBookFromReview(
        targetId: Int,
        reviews: List<ReviewNetwork>,
        type: TargetType
    ) {
        val book = booksPresentationDao.get(targetId, type.getBookContentType())
        // Nothing is stored when the book has no local copy.
        if (book != null) {
            // copy keeps all other fields of the stored book and swaps only its reviews.
            booksPresentationDao.put(
                book.copy(
                    reviews = reviewToBookReviewLocalModelMapper.map(reviews)
                )
            )
        }
    }
}
