/*
 * Holds two Float values, day and night; no range is enforced here.
 */
package ru.elretix.droid.shared.entity

data class StatisticActivity(
    val day: Float,
    val night: Float
)
