/*
 * Fetches statistics from the API and passes the raw response to the injected mapper, which is
 * called as a function to build the presentation model.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.converters.ToStatisticPresentationMapper
import ru.elretix.droid.shared.entity.StatisticPresentation
import ru.elretix.droid.shared.network.MainApiClient

class StatisticRepository(
    private val apiClient: MainApiClient,
    private val toStatisticPresentationMapper: ToStatisticPresentationMapper
) {
    suspend fun getStatistic(): StatisticPresentation {
        return toStatisticPresentationMapper(apiClient.getStatistic())
    }
}
