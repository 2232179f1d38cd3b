/*
 * Checks at launch that the saved base URL still serves a source list, and merges any new sources
 * into Prefs. Other failures are ignored, but on UnknownHostException each stored source is tried
 * in order. The first source that returns a non-empty host list becomes the new base URL, and
 * RestartAppThrowable is thrown.
 */
package ru.elretix.droid.shared.repos

import java.net.UnknownHostException

import ru.elretix.droid.shared.entity.RestartAppThrowable
import ru.elretix.droid.shared.network.SourcesApiClientProvider
import ru.elretix.droid.shared.system.storage.Prefs

class LaunchRepository(
    private val sourcesApiClientProvider: SourcesApiClientProvider,
    private val prefs: Prefs
) {
    suspend fun checkSources() {
        val apiClient = sourcesApiClientProvider.invoke(prefs.baseUrl)
        runCatching {
            val response = apiClient.getSourcesWithoutPrefix()
            response.hosts.isEmpty()
            response
        }.onSuccess {
            // distinct keeps repeated source URLs out of the stored list.
            prefs.urlSources = (prefs.urlSources + it.sources).distinct()
        }.onFailure {
            when (it) {
                is UnknownHostException ->
                    startAllSourcesCheck()
            }
        }
    }

    private suspend fun startAllSourcesCheck() {
        prefs.urlSources.forEach { source ->
            val apiClient = sourcesApiClientProvider.invoke(source)
            runCatching {
                val response = apiClient.getSources()
                check(response.hosts.isNotEmpty())
                response
            }.onSuccess {
                prefs.baseUrl = it.hosts.first() + "/"
                prefs.urlSources = (prefs.urlSources + it.sources).distinct()
                // Thrown outside runCatching, so it stops the loop and propagates out of
                // checkSources.
                throw RestartAppThrowable
            }
        }
    }
}
