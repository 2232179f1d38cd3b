/*
 * Persists BookLocalModel rows in books_presentation_dao. The single-book lookup and delete match
 * on id together with BookContentType.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookLocalModel

@Dao
interface BooksPresentationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(book: BookLocalModel)

    @Query("Select * FROM books_presentation_dao")
    suspend fun get(): List<BookLocalModel>

    /**
     * Both conditions must match, so an id stored under another type yields null.
     */
    @Query("Select * FROM books_presentation_dao where id = :id and type=:type")
    suspend fun get(id: Int, type: BookContentType): BookLocalModel?

    @Query("DELETE FROM books_presentation_dao")
    suspend fun deleteAll()

    /**
     * Removes only the row of this type and leaves rows with the same id but a different type.
     */
    @Query("DELETE FROM books_presentation_dao WHERE id = :id and type = :type")
    suspend fun delete(id: Int, type: BookContentType)
}
