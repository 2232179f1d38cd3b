/*
 * Holds a count of listened audiobooks as an Int and the listened time as a Long.
 */
package ru.elretix.droid.shared.entity

data class StatisticCounters(
    val listened_audiobooks: Int,
    val listened_time: Long
)
