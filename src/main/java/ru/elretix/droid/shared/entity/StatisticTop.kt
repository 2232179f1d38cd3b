/*
 * Top statistics block holding only a list of genre items.
 */
package ru.elretix.droid.shared.entity

data class StatisticTop(val genres: List<TopItem>)
