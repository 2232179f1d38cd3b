/*
 * Keeps LocalChapters records in books_chapters, replaced on key conflict. They can be read in
 * full or by bookId, and removed by bookId.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.LocalChapters

@Dao
interface ChaptersDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(chapters: LocalChapters)

    @Query("Select * FROM books_chapters")
    suspend fun getAll(): List<LocalChapters>

    /**
     * Null when nothing matches; if several rows share the bookId, only one comes back.
     */
    @Query("SELECT * FROM books_chapters WHERE bookId = :id")
    suspend fun getByBookId(id: Int): LocalChapters?

    @Query("DELETE FROM books_chapters WHERE bookId = :id")
    suspend fun deleteByBookId(id: Int)
}
