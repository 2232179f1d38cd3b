/*
 * Builds SourcesApiClient instances for base URLs chosen at runtime, reusing the injected
 * converter and HTTP client.
 */
package ru.elretix.droid.shared.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SourcesApiClientProvider(
    private val gsonConverterFactory: GsonConverterFactory,
    private val okHttpClient: OkHttpClient
) {
    /**
     * Each call creates a new Retrofit instance. Retrofit throws if url does not end with a slash.
     */
    fun invoke(url: String): SourcesApiClient {
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(gsonConverterFactory)
            .client(okHttpClient)
            .build()
        return retrofit.create(SourcesApiClient::class.java)
    }
}
