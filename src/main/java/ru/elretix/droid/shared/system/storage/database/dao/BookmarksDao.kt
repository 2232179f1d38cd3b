/*
 * Stores bookmark rows in the bookmarks_dao table and reads or clears them for one book at a time
 * through the targetId column.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.BookmarkPresentation

@Dao
interface BookmarksDao {

    /**
     * A row whose key clashes with a stored one overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmarks: BookmarkPresentation)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmarks: List<BookmarkPresentation>)

    @Query("SELECT * FROM bookmarks_dao where targetId = :bookId")
    suspend fun get(bookId: Int): List<BookmarkPresentation>

    @Query("DELETE FROM bookmarks_dao where targetId = :bookId")
    suspend fun delete(bookId: Int)
}
