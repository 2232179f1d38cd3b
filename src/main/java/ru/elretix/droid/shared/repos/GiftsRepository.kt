/*
 * Asks the API to create a gift for a book and returns its link, throwing IllegalStateException
 * unless the response reports success.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.network.MainApiClient

class GiftsRepository(private val apiClient: MainApiClient) {
    suspend fun createGift(bookId: Int, type: String): String {
        val createResponse = apiClient.createGift(bookId, type)
        check(createResponse.isSuccess())
        return createResponse.gift.link
    }
}
