/*
 * Holds book progress rows in books_progress_dao, exposes them as a Flow and swaps the whole list
 * through deleteAndInsert.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import ru.elretix.droid.shared.entity.BookProgressModel

@Dao
interface ProgressBooksDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(books: List<BookProgressModel>)

    @Query("Select * from books_progress_dao")
    fun observe(): Flow<List<BookProgressModel>>

    @Query("DELETE FROM books_progress_dao")
    suspend fun deleteAll()

    /**
     * One transaction covers both steps, so observers never see the empty table in between, and a
     * failed insert rolls back the delete.
     */
    @Transaction
    suspend fun deleteAndInsert(books: List<BookProgressModel>) {
        deleteAll()
        insert(books)
    }
}
