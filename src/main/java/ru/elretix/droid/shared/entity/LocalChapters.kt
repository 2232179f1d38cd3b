/*
 * Room table books_chapters storing one chapter list per bookId primary key.
 */
package ru.elretix.droid.shared.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "books_chapters")
data class LocalChapters(
    @PrimaryKey val bookId: Int,
    val chapters: List<BookPart>
)
