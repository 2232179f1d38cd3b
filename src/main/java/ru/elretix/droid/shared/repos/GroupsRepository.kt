/*
 * Wraps the main API for group follow state and group data. Follow and unfollow throw
 * IllegalStateException when the response flag is false, and getGroup reads the group out of the
 * group-books response.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.Group
import ru.elretix.droid.shared.network.MainApiClient

class GroupsRepository(private val apiClient: MainApiClient) {
    suspend fun follow(id: Int) {
        val response = apiClient.follow(id, "Group")
        check(response.isOk)
    }

    suspend fun unfollow(id: Int) {
        val response = apiClient.unfollow(id, "Group")
        check(response.isDeleted)
    }

    suspend fun getGroup(id: Int): Group {
        val response =
            apiClient.getGroupBooks(id)
        // Throws NullPointerException when the response carries no item.
        return response.item!!
    }

    suspend fun getIsGroupFollowed(id: Int): Boolean {
        return apiClient.getFollows().objects.orEmpty()
            .filter { it.getTargetType() == "Series" }
            .map { it.getTargetId() }.contains(id)

    }
}
