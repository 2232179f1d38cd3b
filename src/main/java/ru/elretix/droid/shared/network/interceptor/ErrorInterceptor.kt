/*
 * Turns replies whose body parses as a DefaultResponse with status "error" into a thrown
 * DefaultThrowable; all other replies pass through unchanged.
 */
package ru.elretix.droid.shared.network.interceptor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.Response
import ru.elretix.droid.shared.entity.DefaultThrowable
import ru.elretix.droid.shared.network.entity.DefaultResponse

class ErrorInterceptor(private val gson: Gson) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val contentLength = 4096L
        // Peeking copies up to 4096 bytes and leaves the real body readable downstream; truncated
        // or non-JSON bodies fail parsing, and the reply is returned as is.
        val bodyString = response.peekBody(contentLength).string()
        val defaultResponse = runCatching {
            gson.fromJson<DefaultResponse>(bodyString, object : TypeToken<DefaultResponse>() {}.type)
        }.getOrNull() ?: return response
        if (defaultResponse.isError) throw DefaultThrowable(defaultResponse.message)
        return response
    }

}
