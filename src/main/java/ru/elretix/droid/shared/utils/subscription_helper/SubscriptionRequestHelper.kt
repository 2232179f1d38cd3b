/*
 * Resolves a subscription link: a GET on the given URL returns JSON whose url field gets the
 * user's session or a customer id from Prefs appended. The OkHttp asynchronous callback is bridged
 * into a suspend function, so the caller resumes with that URL or with the error.
 */
package ru.elretix.droid.shared.utils.subscription_helper

import com.google.gson.GsonBuilder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.elretix.droid.shared.entity.SubscriptionRequestResponse
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.getPsuedoUniqueID
import java.io.IOException

class SubscriptionRequestHelper(private val okHttpClient: OkHttpClient, val prefs: Prefs) {

    val gson = GsonBuilder()
            .create()

    /**
     * Errors while building the request, such as an invalid URL, are caught by the outer
     * runCatching; network failures arrive through onFailure instead.
     */
    suspend fun getRedirectUrl(url: String) = suspendCoroutine<String> { cont ->
        kotlin.runCatching {
            val request = Request.Builder().url(url).build()
            okHttpClient.newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            cont.resumeWithException(e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Only the first 4,096 bytes of the body are peeked and parsed; a
                            // parse failure resumes the caller with that exception.
                            runCatching { gson.fromJson(response.peekBody(4_096L).string(), SubscriptionRequestResponse::class.java) }
                                    .onFailure {
                                        cont.resumeWithException(it)
                                    }
                                    .onSuccess {
                                        cont.resume(getWithToken(it.url, prefs))
                                    }
                        }
                    })
        }.onFailure {
            cont.resumeWithException(it)
        }
    }

    companion object {
        /**
         * Appends "?auth=" with the session id when a user is stored, otherwise "?customer_id="
         * with the stored or pseudo-unique id; e.g. "/pay" with session "abc" gives
         * "/pay?auth=abc", so the url must not already carry a query string.
         */
        fun getWithToken(url: String, prefs: Prefs): String {
            val sessionId: String? = prefs.user?.sessionId
            return if (sessionId != null)
                "${url}?auth=${sessionId}"
            else {
                val directCustomerId = prefs.customerId ?: getPsuedoUniqueID()
                "${url}?customer_id=${directCustomerId}"
            }
        }
    }

}
