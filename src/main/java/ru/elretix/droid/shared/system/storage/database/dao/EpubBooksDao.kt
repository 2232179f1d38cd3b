/*
 * Manages two tables, epub_books and epub_bookmarks, where bookmarks refer to a book through
 * bookId. Books are inserted with replace-on-conflict and then located by id or url, and the
 * reading position is updated in place through saveProgression. Deleting a book leaves its
 * bookmarks in place; deleteBookmarksByBook removes them separately.
 */
package ru.elretix.droid.shared.system.storage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elretix.droid.shared.entity.EpubBook
import ru.elretix.droid.shared.entity.EpubBookmark

@Dao
interface EpubBooksDao {

    /**
     * Returns the row id SQLite assigned to the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBook(book: EpubBook): Long

    /**
     * Looks up by bookId; the overload below finds the same table by url.
     */
    @Query("SELECT * FROM epub_books WHERE id = :bookId")
    suspend fun get(bookId: Int): EpubBook?

    @Query("SELECT * FROM epub_books WHERE url = :url")
    suspend fun get(url: String): EpubBook?

    @Query("DELETE FROM epub_books WHERE id = :id")
    suspend fun deleteBook(id: Int)

    /**
     * Rewrites only the progression column; an unknown id updates nothing.
     */
    @Query("UPDATE epub_books SET progression = :locator WHERE id = :id")
    suspend fun saveProgression(locator: String, id: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: EpubBookmark): Long

    @Query("SELECT * FROM epub_bookmarks WHERE bookId = :bookId")
    suspend fun getBookmarksForBook(bookId: Int): List<EpubBookmark>

    @Query("SELECT * FROM epub_bookmarks")
    suspend fun getBookmarks(): List<EpubBookmark>

    @Query("DELETE FROM epub_bookmarks WHERE id = :id")
    suspend fun deleteBookmark(id: Int)

    @Query("DELETE  FROM epub_bookmarks WHERE bookId = :bookId")
    suspend fun deleteBookmarksByBook(bookId: Int)
}
