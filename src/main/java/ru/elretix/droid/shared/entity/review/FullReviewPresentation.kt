/*
 * Holds one review together with its full target book, and can reduce it to the slimmer parcelable
 * form.
 */
package ru.elretix.droid.shared.entity.review

import ru.elretix.droid.shared.entity.BookItemNetwork

data class FullReviewPresentation(
        val id: Int,
        val title: String,
        val text: String,
        val authorName: String,
        val rating: Int,
        val isOwn: Boolean,
        val avatarUrl: String?,
        val target: BookItemNetwork
) {

    /**
     * Copies id, avatar, text, rating and ownership, and takes the target's bookId and type; the
     * title and author name are not carried over.
     */
    fun toPresentation(): ReviewPresentation =
            ReviewPresentation(id, avatarUrl, "", text, rating, target.bookId, isOwn, target.type)
}
