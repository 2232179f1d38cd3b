/*
 * Holds like and dislike counts, either of which may be null.
 */
package ru.elretix.droid.shared.entity

data class Like(
    val like: Int?,
    val dislike: Int?
)
