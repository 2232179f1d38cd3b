/*
 * A titled selection with optional type, subtype and description; count is 0 unless given.
 */
package ru.elretix.droid.shared.entity

data class Selection(
    val id: Int,
    val title: String,
    val type: String?,
    val subtype: String?,
    val description: String?,
    val pictures: Pictures,
    val count: Int = 0
)
