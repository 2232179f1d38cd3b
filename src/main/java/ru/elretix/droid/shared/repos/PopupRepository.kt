/*
 * Returns the first popup the API reports, or null when the list is empty or absent.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.Popup
import ru.elretix.droid.shared.network.MainApiClient

class PopupRepository(private val apiClient: MainApiClient) {
  suspend fun getPopup(): Popup? = apiClient.getPopups().objects?.firstOrNull()
}
