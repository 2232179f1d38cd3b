/*
 * Wraps MainApiClient author calls: loading an author, checking follow status, and following or
 * unfollowing, where a false success flag makes check throw IllegalStateException.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.Author
import ru.elretix.droid.shared.network.MainApiClient

class AuthorRepository(
    private val apiClient: MainApiClient
) {
    suspend fun getAuthor(authorId: Int): Author = apiClient.getAuthor(authorId).run {
        item!!
    }

    /**
     * Only Author-type targets count, so a matching id of another type gives false, as does a null
     * list.
     */
    suspend fun getIsFollowedToAuthor(authorId: Int): Boolean =
        (apiClient.getFollows().objects ?: emptyList())
            .filter { it.getTargetType() == "Author" }
            .map { it.getTargetId() }
            .contains(authorId)

    suspend fun follow(authorId: Int) {
        check(apiClient.follow(authorId, "Author").isOk)
    }

    suspend fun unfollow(authorId: Int) {
        check(apiClient.unfollow(authorId, "Author").isDeleted)
    }
}
