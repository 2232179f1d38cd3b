/*
 * Retrofit endpoints returning SourcesNetwork, at the base URL itself or its sources path.
 */
package ru.elretix.droid.shared.network

import retrofit2.http.GET
import ru.elretix.droid.shared.entity.SourcesNetwork

interface SourcesApiClient {

    @GET(".")
    suspend fun getSources(): SourcesNetwork

    @GET("sources")
    suspend fun getSourcesWithoutPrefix(): SourcesNetwork
}
