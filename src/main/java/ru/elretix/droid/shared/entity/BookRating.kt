/*
 * Average rating as a Float together with how many ratings it covers.
 */
package ru.elretix.droid.shared.entity

data class BookRating(
    val avg: Float,
    val count: Int
)
