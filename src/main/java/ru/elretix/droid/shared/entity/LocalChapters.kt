package ru.elretix.droid.shared.entity

/**
 * Chapter parts for one book, carried together with that book's id.
 */
data class LocalChapters(
    val bookId: Int,
    val chapters: List<BookPart>
)
