/*
 * Statistics with a typed top section that may be null.
 */
package ru.elretix.droid.shared.entity

data class StatisticPresentation(val counters: StatisticCounters, val top: StatisticTop?, val activity: StatisticActivity)
