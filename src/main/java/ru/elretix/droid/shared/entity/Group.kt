/*
 * A titled, subtyped group holding a list of BookNetwork objects.
 */
package ru.elretix.droid.shared.entity

data class Group(
    val id: Int,
    val title: String,
    val subtype: String,
    val objects: List<BookNetwork>
)
