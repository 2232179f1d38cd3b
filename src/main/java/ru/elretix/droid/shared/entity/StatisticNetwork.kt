/*
 * Statistics record whose top section stays an untyped JSON tree.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement

data class StatisticNetwork(val counters: StatisticCounters, val top: JsonElement, val activity: StatisticActivity)
