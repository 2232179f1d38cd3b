/*
 * Describes an author by id, name and pictures, with an optional list of books.
 */
package ru.elretix.droid.shared.entity

data class Author(
    val id: Int,
    val name: String,
    val pictures: Pictures,
    val objects: List<BookNetwork>?
)
