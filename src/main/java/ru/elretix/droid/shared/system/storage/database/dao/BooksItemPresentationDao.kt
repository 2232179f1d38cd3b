/*
 * Caches BookItemNetwork rows in books_item_presentation. Rows are written one at a time or in
 * bulk, read all at once or by bookId, and cleared wholesale.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.BookItemNetwork

@Dao
interface BooksItemPresentationDao {

    /**
     * REPLACE means that putting the same key again updates the row without a prior delete.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(book: BookItemNetwork)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(books: List<BookItemNetwork>)

    @Query("Select * FROM books_item_presentation")
    suspend fun get(): List<BookItemNetwork>

    /**
     * Returns null when no row has this bookId.
     */
    @Query("Select * FROM books_item_presentation where bookId = :id")
    suspend fun get(id: Int): BookItemNetwork?

    @Query("DELETE FROM books_item_presentation")
    suspend fun deleteAll()
}
