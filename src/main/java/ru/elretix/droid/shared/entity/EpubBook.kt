package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity for represent book's info.
 */
@Entity(tableName = "epub_books")
data class EpubBook(
    @PrimaryKey val id: Int,
    val url: String,
    val creation: Long? = null,
    val href: String,
    val title: String,
    val author: String? = null,
    val identifier: String,
    val progression: String? = null,
    val type: String
)
