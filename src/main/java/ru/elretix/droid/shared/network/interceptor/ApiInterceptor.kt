/*
 * Adds identity headers to each outgoing request before passing it down the OkHttp chain: a bearer
 * token when the stored user has a session, otherwise a customer identifier.
 */
package ru.elretix.droid.shared.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.getPsuedoUniqueID

/**
 * Добавляет заголовки.
 */
class ApiInterceptor(
    private val prefs: Prefs
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val sessionId = prefs.user?.sessionId
        val request = chain.request()
        val builder = request.newBuilder()

        if (sessionId != null) {
            // A caller-set Authorization header wins; without this check addHeader would append a
            // second value.
            val headerExists = request.headers.any { it.first == HEADER_AUTH }

            if (!headerExists) {
                builder.addHeader(HEADER_AUTH, "Bearer $sessionId")
            }

        } else {
            // Uses a generated device identifier when no customer id is stored.
            val customerId = prefs.customerId ?: getPsuedoUniqueID()

            builder.addHeader(HEADER_CUSTOMER, customerId)
        }


        return chain.proceed(builder.build())
    }

    companion object {

        const val HEADER_AUTH = "Authorization"
        const val HEADER_CUSTOMER = "customer_id"

    }

}
