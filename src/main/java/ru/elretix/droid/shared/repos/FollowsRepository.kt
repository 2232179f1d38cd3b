/*
 * Reads the user's follows split by target type and removes a follow.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.Follow
import ru.elretix.droid.shared.network.MainApiClient

class FollowsRepository(private val apiClient: MainApiClient) {
    suspend fun getAuthorAndGroupFollows(): Pair<List<Follow>, List<Follow>> =
        apiClient.getFollows()
            .objects!!.let { follows ->
                val authorFollows = follows.filter { it.getTargetType().contains("Author", true) }
                val groupFollows = follows.filter { it.getTargetType().contains("Group", true) }
                authorFollows to groupFollows
            }

    suspend fun unfollow(id: Int, targetType: String) {
        val response = apiClient.unfollow(id, targetType)
        // Throws IllegalStateException unless the server reports the follow deleted.
        check(response.isDeleted)
    }
}
