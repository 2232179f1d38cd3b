package ru.elretix.droid.shared.entity

/**
 * Entity for represent book's info.
 */
data class EpubBook(
    val id: Int,
    val url: String,
    val creation: Long? = null,
    val href: String,
    val title: String,
    val author: String? = null,
    val identifier: String,
    val progression: String? = null,
    val type: String
)
