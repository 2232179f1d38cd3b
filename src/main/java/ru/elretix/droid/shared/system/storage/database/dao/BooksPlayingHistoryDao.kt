/*
 * Saves playback history records into playing_history, overwriting on key conflict, and reads one
 * back by bookId.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.SavedPlayedBook

@Dao
interface BooksPlayingHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmarks: SavedPlayedBook)

    /**
     * Null means no history is stored for this book.
     */
    @Query("SELECT * FROM playing_history where bookId = :bookId")
    suspend fun get(bookId: Int): SavedPlayedBook?
}
