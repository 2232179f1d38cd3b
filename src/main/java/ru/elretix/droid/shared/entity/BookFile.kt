package ru.elretix.droid.shared.entity

/**
 * One file of a book: its name (a chapter's html names it) and where it is downloaded from.
 */
data class BookFile(
    val name: String,
    val url: String
)
