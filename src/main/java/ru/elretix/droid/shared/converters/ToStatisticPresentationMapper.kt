/*
 * Copies counters and activity from the network statistic unchanged and decodes its top field with
 * Gson.
 */
package ru.elretix.droid.shared.converters

import com.google.gson.Gson
import ru.elretix.droid.shared.entity.StatisticNetwork
import ru.elretix.droid.shared.entity.StatisticPresentation
import ru.elretix.droid.shared.entity.StatisticTop

class ToStatisticPresentationMapper(private val gson: Gson) {
    operator fun invoke(network: StatisticNetwork): StatisticPresentation =
        StatisticPresentation(
            counters = network.counters,
            top = gson.runCatching {
                fromJson<StatisticTop>(network.top, StatisticTop::class.java)
            }.onFailure { it.printStackTrace() }.getOrNull(),
            activity = network.activity
        )
}
