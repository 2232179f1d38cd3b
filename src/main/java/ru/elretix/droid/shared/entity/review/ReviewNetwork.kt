/*
 * Mirrors a review record using snake_case fields: the author, a float rating, the creation time
 * as text, untyped like counts and an optional target book.
 */
package ru.elretix.droid.shared.entity.review

import ru.elretix.droid.shared.entity.BookNetwork

data class ReviewNetwork(
        val id: Int,
        val user_id: Int,
        val user: ReviewUser,
        val title: String,
        val text: String,
        val target_rating: Float,
        val created_at: String,
        val my_likes_count: Any?,
        val likes_count: Any?,
        val target: BookNetwork?
)
