/*
 * Syncs bookmarks between MainApiClient and the local BookmarksDao cache: server results replace
 * the cached rows for each book, new bookmarks are also inserted locally, and reads for one book
 * fall back to the cache on any failure.
 */
package ru.elretix.droid.shared.repos

import ru.elretix.droid.shared.entity.BookmarkObject
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.storage.database.dao.BookmarksDao
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds

class BookmarksRepository(
    private val apiClient: MainApiClient,
    private val bookmarksDao: BookmarksDao,
) {
    // Falls back to the locally stored bookmarks when loading or caching fails
    suspend fun getBookmarks(bookId: Int): List<BookmarkPresentation> = try {
        apiClient
            .getBookmarks(targetId = bookId)
            .bookmarks
            .let { checkNotNull(it) }
            .map { it.toPresentation() }
            .also {
                // Deleting before inserting makes the cache mirror the server list, so bookmarks
                // removed remotely disappear locally.
                bookmarksDao.delete(bookId)
                bookmarksDao.insert(it)
            }
    } catch (e: Throwable) {
        getLocalBookmarks(bookId)
    }

    suspend fun getLocalBookmarks(bookId: Int) =
        bookmarksDao.get(bookId)

    suspend fun addBookmark(
        bookId: Int,
        partId: Int,
        chapterId: Int,
        timeMs: Long,
    ) = apiClient
        .addBookmark(
            targetId = bookId,
            part = partId,
            chapter = chapterId,
            time = timeMs.getSecondsFromMilliseconds()
        )
        .bookmark!!
        .toPresentation()
        .also { bookmarksDao.insert(it) }

    /**
     * For every returned book, its cached bookmarks are replaced with the server's; a null object
     * list returns empty and leaves the cache untouched.
     */
    suspend fun getAllBookmarks(): List<BookmarkObject> =
        (apiClient
            .getAllBookmarks()
            .objects ?: emptyList())
            .onEach { o ->
                bookmarksDao.delete(o.target.id)
                bookmarksDao.insert(o.bookmarks.map { it.toPresentation() })
            }

    suspend fun deleteBookmark(id: Int) {
        // Throws IllegalStateException when the server does not report the bookmark as deleted.
        check(apiClient.deleteBookmark(id).isDeleted)
    }
}
