/*
 * Pairs a book part's id and title with the list of chapters it contains.
 */
package ru.elretix.droid.shared.entity

data class BookPart(
    val id: Int,
    val title: String,
    val chapters: List<BookChapter>
)
