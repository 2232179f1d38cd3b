/*
 * Returns the sales list straight from the API response, or null when the response carries no
 * objects.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.Sale
import ru.elretix.droid.shared.network.MainApiClient

class SalesRepository(private val apiClient: MainApiClient) {
    suspend fun getSales(): List<Sale>? {
        return apiClient.getSales().objects
    }
}
