/*
 * Describes a banner with pictures, an optional target and an optional request string.
 */
package ru.elretix.droid.shared.entity

data class Banner(
    val id: Int,
    val target: Target?,
    val pictures: Pictures,
    val request: String?
)
