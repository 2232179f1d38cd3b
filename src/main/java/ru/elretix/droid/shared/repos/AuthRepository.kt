/*
 * Signs a user in by several routes (email and password, sign-up, a saved account, Facebook,
 * Google, a bare token) and keeps the session in Prefs. All routes except the token one run the
 * same steps in order: build a User from the response, store it, fetch the profile to add id and
 * name, clear cached book presentations, report the event, then send the push token. If the
 * profile fetch fails, the stored user is cleared and the error rethrown, so the later steps are
 * skipped. Saved accounts are a separate list in Prefs, one per email.
 */
package ru.elretix.droid.shared.repos

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CompletableDeferred
import ru.elretix.droid.shared.entity.DefaultThrowable
import ru.elretix.droid.shared.entity.User
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.network.entity.DefaultResponse
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.dao.BooksItemPresentationDao
import ru.elretix.droid.shared.utils.formBodyOf

class AuthRepository(
    private val apiClient: MainApiClient,
    private val prefs: Prefs,
    private val adjustEventsController: AnalysisEventsController,
    private val booksItemPresentationDao: BooksItemPresentationDao
) {
    suspend fun signIn(login: String, password: String) {
        val form = formBodyOf(
            "email" to login,
            "password" to password
        )
        val signInResponse = apiClient.signIn(form)
        // If building the User throws, the server's message, when there is one, is thrown as a
        // DefaultThrowable; otherwise the original error is rethrown.
        val user = runCatching {
            User(
                email = signInResponse.email,
                sessionId = signInResponse.token
            )
        }.getOrElse {
            throw if (signInResponse.message != null)
                DefaultThrowable(signInResponse.message)
            else it
        }

        storeUser(user)
        getProfile(user)
        booksItemPresentationDao.deleteAll()
        adjustEventsController.signIn()
        updateFcmToken()
    }

    suspend fun signUp(email: String, password: String) {
        val form = formBodyOf(
            "email" to email,
            "password" to password
        )
        val signUpResponse = apiClient.signUp(form)
        val user = User(
            email = signUpResponse.email,
            sessionId = signUpResponse.token
        )

        storeUser(user)
        getProfile(user)
        booksItemPresentationDao.deleteAll()
        adjustEventsController.signUp()
        updateFcmToken()
    }

    suspend fun signInSaved(user: User) {
        storeUser(user)
        getProfile(user)
        booksItemPresentationDao.deleteAll()
        adjustEventsController.signIn()
        updateFcmToken()
    }

    suspend fun signInFacebook(accessToken: String) {
        val signInResponse = apiClient.signInFacebook(accessToken)
        val user = User(
            email = signInResponse.email,
            sessionId = signInResponse.token
        )

        storeUser(user)
        getProfile(user)
        booksItemPresentationDao.deleteAll()
        adjustEventsController.signIn()
        updateFcmToken()
    }

    fun saveUser() {
        val user = prefs.user ?: return
        // Other emails are kept and the current user is appended, so it ends up last in the saved
        // list.
        val users = prefs.users.filter { it.email != user.email } + user
        // An entry already saved for the same email is replaced by the current one.
        prefs.users = users.distinctBy { it.email }
    }

    fun savedUsers() = prefs.users

    suspend fun signInGoogle(clientId: String, access_token: String) {
        val signInResponse = apiClient.signInGoogle(clientId, access_token)
        val user = User(
            email = signInResponse.email,
            sessionId = signInResponse.token
        )

        storeUser(user)
        getProfile(user)
        booksItemPresentationDao.deleteAll()
        adjustEventsController.signIn()
        updateFcmToken()
    }

    private suspend fun getProfile(user: User) {
        runCatching {
            // The `!!` turns a response without an item into a failure, which takes the same
            // onFailure path as a network error.
            apiClient.getProfile("Bearer ${user.sessionId}").item!!
        }.onSuccess {
            // The stored User keeps its email and session and gains the profile's id and name.
            storeUser(user.copy(id = it.id, name = it.name))
        }.onFailure {
            prefs.user = null
            throw it
        }
    }

    suspend fun tokenOnlyAuth(token: String) {
        val profile = apiClient.getProfile("Bearer $token").item!!
        // A profile without an email is stored with an empty one, and no cache clear, event or
        // push token step follows here, unlike the other routes.
        storeUser(User(profile.email ?: "", token, profile.id))
    }

    suspend fun restorePassword(email: String): DefaultResponse {
        return apiClient.resetPassword(
            formBodyOf("email" to email)
        )
    }

    private fun storeUser(user: User) {
        prefs.user = user
    }

    suspend fun updateFcmToken() {
        // Returns without contacting Firebase or the server when no user is stored.
        if (prefs.user == null) return
        runCatching {
            // Bridges the callback-based Firebase task to a suspend call: either listener
            // completes the deferred, and await suspends until one does.
            val completableDeferred = CompletableDeferred<String>()
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener {
                    completableDeferred.complete(it)
                }.addOnFailureListener {
                    completableDeferred.completeExceptionally(it)
                }
            val token = completableDeferred.await()
            apiClient.updateFcmToken(token)
        }.onFailure {
            // Any failure, including a failed token fetch, is only printed, so the sign-in routes
            // that call this never fail because of it.
            it.printStackTrace()
        }
    }

}
