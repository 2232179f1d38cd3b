/*
 * Holds the data of one chapter: title, duration, size, url and optional html.
 */
package ru.elretix.droid.shared.entity

data class BookChapter(
    val id: Int,
    val title: String,
    val duration: Long,
    val size: Long,
    val url: String,
    val html: String?
)
