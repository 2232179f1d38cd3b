/*
 * Fetches EPUB books by URL through an OPDS downloader, opens them with the Readium streamer, and
 * stores book records, reading progression and bookmarks through a DAO. downloadEpub first looks
 * for a stored record by URL. Only when there is none does it download the file, open it and
 * insert a new record. The two private bridging helpers launch their work in the caller's scope
 * and hand the result back to the suspended caller through suspendCoroutine. Bookmark lists come
 * back sorted by reading-order index, then by progression within that resource.
 */
package ru.elretix.droid.shared.repos

import android.content.Context

import java.io.File

import kotlin.comparisons.compareBy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.util.mediatype.MediaType

import ru.elretix.droid.shared.entity.EpubBook
import ru.elretix.droid.shared.entity.EpubBookmark
import ru.elretix.droid.shared.system.storage.database.dao.EpubBooksDao
import ru.elretix.droid.shared.utils.opds.OPDSDownloader

class EpubBooksRepository(
        context: Context,
        private val epubBooksDao: EpubBooksDao
) {

    private val opdsDownloader = OPDSDownloader(context)
    private val streamer = org.readium.r2.streamer.Streamer(context)

    suspend fun downloadEpub(
            coroutineScope: CoroutineScope,
            url: String,
            bookId: Int
    ): Pair<org.readium.r2.shared.publication.Publication, EpubBook> {
        // A stored record is reused as is, and its href serves as the local file path, so that
        // file must still exist or opening it fails.
        val book = epubBooksDao.get(url)
        if (book != null) {
            val publication = getPublicationFromPath(book.href, coroutineScope)
            return Pair(publication, book)
        } else {
            val path = downloadFile(url, coroutineScope)
            val publication = getPublicationFromPath(path.first, coroutineScope)
            // Only the first element of the downloaded pair, used as the local path, is kept; the
            // second element is ignored here.
            val epubBook = insertBook(url, path.first, publication, bookId)
            return Pair(publication, epubBook)
        }
    }

    // The publication is opened in a coroutine launched in the given scope and handed back through the continuation.
    private suspend fun getPublicationFromPath(path: String, coroutineScope: CoroutineScope): org.readium.r2.shared.publication.Publication =
            suspendCoroutine { continuation ->
                val file = File(path)
                // A missing file makes require throw, and that exception resumes the continuation;
                // the early return means the streamer coroutine is never launched.
                runCatching { require(file.exists()) }.onFailure {
                    continuation.resumeWithException(it)
                    return@suspendCoroutine
                }
                coroutineScope.launch {
                    val result = streamer.open(FileAsset(file), allowUserInteraction = false)
                    // The open result is passed to the continuation, as a value on success or as
                    // its exception on failure.
                    if (result.isSuccess) {
                        continuation.resume(result.getOrThrow())
                    }
                    if (result.isFailure) {
                        continuation.resumeWithException(result.exceptionOrNull()!!)
                    }
                }
            }

    private suspend fun downloadFile(
            url: String,
            coroutineScope: CoroutineScope
    ): Pair<String, String> = suspendCoroutine { continuation ->
        coroutineScope.launch {
            // The first element of the returned pair is taken by downloadEpub as the path to open.
            val result = opdsDownloader.publicationUrl(url)
            if (result.isSuccess) {
                continuation.resume(result.getOrThrow())
            }
            if (result.isFailure) {
                continuation.resumeWithException(result.exceptionOrNull()!!)
            }
        }
    }

    private suspend fun insertBook(
            url: String,
            href: String,
            publication: org.readium.r2.shared.publication.Publication,
            bookId: Int
    ): EpubBook {
        // A new record starts with "{}" as progression and keeps only the first author; a missing
        // author or identifier is stored as an empty string.
        val book = EpubBook(
                id = bookId,
                url = url,
                creation = System.currentTimeMillis(),
                href = href,
                title = publication.metadata.title,
                author = publication.metadata.authors.firstOrNull()?.name ?: "",
                identifier = publication.metadata.identifier ?: "",
                progression = "{}",
                type = MediaType.EPUB.toString()
        )
        epubBooksDao.insertBook(book)
        return book
    }

    suspend fun saveProgression(locator: org.readium.r2.shared.publication.Locator, id: Int) {
        // Progression is stored as the locator's JSON text and replaces the earlier value for that
        // book id.
        val progression = locator.toJSON().toString()
        epubBooksDao.saveProgression(progression, id)
    }

    suspend fun insertBookmark(
            bookId: Int,
            publication: org.readium.r2.shared.publication.Publication,
            locator: org.readium.r2.shared.publication.Locator
    ): Long {
        // The double-bang operator throws when the locator's href is not found in the reading
        // order.
        val resourceIndex = publication.readingOrder.indexOfFirstWithHref(locator.href)!!
        // The bookmark title falls back to a fixed label when no chapter matches, the identifier
        // falls back to the title, and the stored text is an empty Locator.Text.
        val bookmark = EpubBookmark(
                Random.nextInt(),
                System.currentTimeMillis(),
                getBookSpineItem(publication, locator.href) ?: "Закладка",
                bookId,
                publication.metadata.title,
                publication.metadata.identifier ?: publication.metadata.title,
                resourceIndex.toLong(),
                locator.href,
                locator.type,
                locator.title ?: "",
                locator.locations.toJSON().toString(),
                org.readium.r2.shared.publication.Locator.Text().toJSON().toString()
        )
        val id = epubBooksDao.insertBookmark(bookmark)
        // A DAO result of -1 is treated as a failed insert.
        if (id == -1L) {
            throw IllegalStateException()
        }
        return id
    }

    private fun getBookSpineItem(
            publication: org.readium.r2.shared.publication.Publication,
            href: String
    ): String? {
        // Only top-level table-of-contents entries are compared, by exact href. On a miss the
        // reading order is searched, and a missing title falls back to the href.
        val currentChapterInToc = publication.tableOfContents.firstOrNull { it.href == href }
        if (currentChapterInToc == null) {
            val currentChapterInBook = publication.readingOrder.firstOrNull { it.href == href } ?: return null
            return currentChapterInBook.title ?: currentChapterInBook.href
        }
        return currentChapterInToc.title ?: currentChapterInToc.href
    }

    suspend fun bookmarksForBook(bookId: Int): List<EpubBookmark> {
        // For example, bookmarks at (index 2, progression 0.1) and (index 1, progression 0.9) sort
        // with index 1 first.
        return epubBooksDao.getBookmarksForBook(bookId).sortedWith(compareBy({ it.resourceIndex }, { it.locator.locations.progression }))
    }

    suspend fun bookmarks(): List<EpubBookmark> {
        return epubBooksDao.getBookmarks().sortedWith(compareBy({ it.resourceIndex }, { it.locator.locations.progression }))
    }

    suspend fun deleteBookmark(bookmarkId: Int) {
        epubBooksDao.deleteBookmark(bookmarkId)
    }

    suspend fun deleteBook(epubBook: EpubBook) {
        // The database rows are removed before the file, and any exception from deleting the file
        // is ignored.
        epubBooksDao.deleteBook(epubBook.id)
        epubBooksDao.deleteBookmarksByBook(epubBook.id)
        try {
            File(epubBook.href).delete()
        } catch (e: Exception) {
        }
    }

}
