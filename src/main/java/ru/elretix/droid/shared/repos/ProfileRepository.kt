/*
 * Wraps the account API calls and keeps the user stored in Prefs in step with them: logout clears
 * it, and a profile fetch copies the returned name into it. Calls that return a success flag go
 * through check, which throws IllegalStateException when the server reports failure.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.MessageResponse
import ru.elretix.droid.shared.entity.Profile
import ru.elretix.droid.shared.entity.UserConfig
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.storage.Prefs

class ProfileRepository(private val apiClient: MainApiClient, private val prefs: Prefs) {
  fun logout() {
    // Only local state is cleared; no request reaches the server.
    prefs.user = null
    prefs.lastFastSale = null
  }

  suspend fun submitPromo(promo: String): MessageResponse = apiClient.getPromo(promo)

  suspend fun getProfile(): Profile? {
    val bearer = "Bearer ${prefs.user?.sessionId}"
    apiClient.getProfile(bearer).item?.let { profile ->
      prefs.user = prefs.user?.run { copy(name = profile.name) }
      return profile
    }
    return null
  }

  suspend fun editProfile(name: String, surname: String, birthday: String) = check(
    apiClient
      .editProfile(name, surname, birthday)
      .isOk
  )

  suspend fun editPassword(password: String) = check(apiClient.editPassword(password).isOk)

  suspend fun restore(receipts: List<String>) {
    apiClient
      .restore(receipts.joinToString(prefix = "[", postfix = "]") { it })
  }

  /**
   * Throws IllegalStateException unless isSuccess is true; otherwise it returns the invite link.
   */
  suspend fun getInvitationLink(): String = apiClient.getInvitationLink().run {
    check(isSuccess)
    invite.link
  }

  suspend fun submitInvitation(invitationId: Int): MessageResponse = apiClient.submitInvitation(invitationId)

  suspend fun getConfig(): UserConfig = apiClient.getConfig().config!!

  suspend fun updateNotificationsConfig(
    pushSystem: Boolean,
    pushGroups: Boolean,
    pushPromo: Boolean,
    emailSystem: Boolean,
    emailGroups: Boolean,
    emailPromo: Boolean,
  ): UserConfig = apiClient.updateNotificationsConfig(
    pushes_system_enable = pushSystem,
    pushes_groups_enable = pushGroups,
    pushes_promo_enable = pushPromo,
    email_system_enable = emailSystem,
    email_groups_enable = emailGroups,
    email_promo_enable = emailPromo
  ).config!!

  fun isLoggedIn() = prefs.isLoggedIn

  fun email() = prefs.user?.email

  suspend fun deleteAccount() = check(apiClient.deleteAccount().isOk)
}
