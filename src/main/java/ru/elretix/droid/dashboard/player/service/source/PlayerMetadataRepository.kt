/*
 * Builds the data an audiobook player service needs from BooksRepository: a playback queue of
 * chapter metadata, the items of a browse tree (root categories, bought books, listened books, one
 * book's chapters) and voice or text search results. Book and chapter loading tries local storage
 * first; only when that throws does it set the shared PlayerStateContainer to loading and fall
 * back to the API, and it sets error when nothing usable comes back. Progress is written both to
 * Prefs and to the history DAO. Player state changes are reported through MainApiClient using ids
 * taken from the container's current metadata, and events that fail to send are kept in Prefs.
 */
package ru.elretix.droid.dashboard.player.service.source

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.EXTRA_MEDIA_ALBUM
import android.provider.MediaStore.EXTRA_MEDIA_ARTIST
import android.provider.MediaStore.EXTRA_MEDIA_FOCUS
import android.provider.MediaStore.EXTRA_MEDIA_TITLE
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.util.Log

import java.util.Locale

import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.Event
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.entity.SavedPlayedBook
import ru.elretix.droid.shared.entity.UnsentBookEvent
import ru.elretix.droid.shared.entity.chaptersOnly
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.system.storage.database.dao.BooksPlayingHistoryDao
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds

/**
 * Keeps no mutable state of its own; every state change goes to the injected repository, prefs,
 * DAO or PlayerStateContainer.
 */
class PlayerMetadataRepository(
    private val booksRepository: BooksRepository,
    private val prefs: Prefs,
    private val playingHistoryDao: BooksPlayingHistoryDao,
    private val playerStateContainer: PlayerStateContainer,
    private val mainApiClient: MainApiClient
) {

    /**
     * Returns one MediaMetadataCompat per entry kept by chaptersOnly, in repository order, or an
     * empty list once the container has been put into error state.
     */
    suspend fun getMetadataList(bookId: Int): List<MediaMetadataCompat> {
        // Only an exception triggers the loading state and the API fallback; a null returned by
        // the local lookup goes straight to the error branch below.
        val book = try {
            booksRepository.getBookLocal(bookId, TargetType.Audiobook)
        } catch (e: Throwable) {
            playerStateContainer.setLoading()
            try {
                booksRepository.getBookFromApi(bookId, TargetType.Audiobook)
            } catch (e: Throwable) {
                null
            }
        }.let {
            // Because let is inline, this return leaves getMetadataList itself, so chapters are
            // never requested for a missing book.
            if (it == null) {
                playerStateContainer.setError()
                return emptyList()
            } else {
                it
            }
        }

        val chapters = try {
            booksRepository.getBookChaptersLocal(bookId)
        } catch (e: Throwable) {
            playerStateContainer.setLoading()
            try {
                booksRepository.getBookChapterFromApi(bookId)
            } catch (e: Throwable) {
                null
            }
        }.let {
            // An empty chapter list is treated like a failed load, so a book without chapters
            // leaves the player in error state.
            if (it == null || it.isEmpty()) {
                playerStateContainer.setError()
                return emptyList()
            } else {
                it
            }
        }

        // With the default separator, authors "A" and "B" become "A, B".
        val authors = book.authors.joinToString { it.name }
        return chapters.chaptersOnly()
            .map {
                MediaMetadataCompat.Builder()
                    .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED.toLong())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it.id.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, it.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, book.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, authors)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.url)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, book.imageUrl)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it.durationSeconds.getMillisecondsFromSeconds())
                    .putLong("bundle_part_id", it.partId.toLong())
                    .putLong("bundle_book_id", bookId.toLong())
                    .putLong("bundle_chapter_id", it.id.toLong())
                    .build()
            }
    }

    /**
     * Routes a browse parent id: three fixed ids map to the root and the two categories, and any
     * other id is parsed as a book id.
     */
    suspend fun getBooksMediaItemsById(id: String, context: Context): List<MediaBrowserCompat.MediaItem> {
        return when (id) {
            "browser_root_id" -> {
                getBookCategories(context)
            }
            "browser_bought_id" -> {
                // Unlike the listened branch, this call has no catch, so an exception from the DAO
                // reaches the caller.
                booksRepository.getBoughtBooksFromDao()
                    .filter { it.type == TargetType.Audiobook }
                    .map { it.toMediaItem() }
            }
            "browser_listened_id" -> {
                // A failed listened-books request is swallowed and shows as an empty category.
                val listened = try {
                    booksRepository.getListenerBooks()
                        .filter { it.type == TargetType.Audiobook }
                        .filter { it.isAvailable || it.isPurchased }
                } catch (e: Throwable) {
                    emptyList()
                }

                listened.map { it.toMediaItem() }
            }
            else -> {
                // For example "42" lists the chapters of book 42, while a non-numeric id such as
                // "abc" yields an empty list.
                val bookId = id.toIntOrNull() ?: return emptyList()
                getBookContentMetadataList(bookId)
            }
        }
    }

    /**
     * The two browsable folders carry media ids that lead back into the fixed branches of
     * getBooksMediaItemsById.
     */
    private fun getBookCategories(context: Context): List<MediaBrowserCompat.MediaItem> {
        val categories = listOf(
            Pair(context.getString(R.string.listened), "browser_listened_id"),
            Pair(context.getString(R.string.my_books_bought), "browser_bought_id")
        )
        return categories
            .map {
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(it.second)
                        .setTitle(it.first)
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
                )
            }
    }

    /**
     * The media id is the book id, so browsing into this item reaches the numeric branch of
     * getBooksMediaItemsById.
     */
    private fun BookItemNetwork.toMediaItem(): MediaBrowserCompat.MediaItem {
        return MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(this.bookId.toString())
                .setTitle(this.title)
                .setSubtitle(this.authors.joinToString { it.name })
                .setIconUri(Uri.parse(this.imageUrl))
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )
    }

    /**
     * Merges listened books (with failures swallowed) and bought audiobooks; nothing removes a
     * book that appears in both lists.
     */
    suspend fun search(query: String, extras: Bundle): List<MediaBrowserCompat.MediaItem> {
        val items = try {
            booksRepository.getListenerBooks()
                .filter { it.type == TargetType.Audiobook }
                .filter { it.isAvailable || it.isPurchased }
        } catch (e: Throwable) {
            emptyList()
        } + booksRepository.getBoughtBooksFromDao()
            .filter { it.type == TargetType.Audiobook }

        // Artist focus keeps books with an author whose name exactly equals the artist extra;
        // album and media focus also require the title to equal the album or title extra. A
        // missing or other focus gives an empty result.
        val itemsFiltered = when (extras[EXTRA_MEDIA_FOCUS]) {
            MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE -> items
                .filter { it.authors.any { author -> author.name == extras[EXTRA_MEDIA_ARTIST] } }
            MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE -> items
                .filter { it.authors.any { author -> author.name == extras[EXTRA_MEDIA_ARTIST] } && it.title == extras[EXTRA_MEDIA_ALBUM] }
            MediaStore.Audio.Media.ENTRY_CONTENT_TYPE -> items
                .filter { it.authors.any { author -> author.name == extras[EXTRA_MEDIA_ARTIST] } && it.title == extras[EXTRA_MEDIA_TITLE] }
            else -> emptyList()
        }.map { it.toMediaItem() }

        // When focused matching finds nothing, a non-blank query matches titles case-insensitively
        // by substring, and a blank query returns every item in random order.
        return if (itemsFiltered.isNotEmpty()) {
            itemsFiltered
        } else {
            if (query.isNotBlank()) {
                items
                    .filter { it.title.containsCaseInsensitive(query) }
                    .map { it.toMediaItem() }
            } else {
                items
                    .shuffled()
                    .map { it.toMediaItem() }
            }
        }
    }

    /**
     * A failed chapter load only empties the list, but a failed book load returns nothing at all.
     */
    private suspend fun getBookContentMetadataList(bookId: Int): List<MediaBrowserCompat.MediaItem> {
        val chapters = try {
            booksRepository.getBookChapters(bookId)
        } catch (e: Throwable) {
            null
        } ?: emptyList()

        val bookPresentation = try {
            booksRepository.getBook(bookId, TargetType.Audiobook)
        } catch (e: Throwable) {
            null
        } ?: return emptyList()

        // All items share the book id as their media id, so only the position extra tells chapters
        // apart.
        return chapters.chaptersOnly()
            .mapIndexed { index, it ->
                MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder()
                        .setMediaId(bookPresentation.id.toString())
                        .setTitle(it.title)
                        .setIconUri(Uri.parse(bookPresentation.imageUrl))
                        .setExtras(
                            Bundle().apply {
                                // The index counts entries after chaptersOnly, so it is a position
                                // in that filtered list, not a chapter id.
                                putInt("arg_chapter_position", index)
                                // Asks browsing clients that support content styles to group
                                // chapters under their part name.
                                putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", it.partName)
                            }
                        )
                        .build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                )
            }
    }

    suspend fun saveBookProgress(savedPlayedBook: SavedPlayedBook) {
        // Prefs hold only the most recent book, while the DAO insert adds to the per-book history.
        prefs.lastSavedBook = savedPlayedBook
        playingHistoryDao.insert(savedPlayedBook)
    }

    suspend fun getBookHistory(bookId: Int) = playingHistoryDao.get(bookId)

    /**
     * Two nulls count as equal and a single null as no match; otherwise the check lowercases both
     * sides with the default locale, so "The Hobbit" contains "hob".
     */
    private fun String?.containsCaseInsensitive(other: String?): Boolean {
        return if (this == null || other == null)
            this == other
        else
            this.lowercase(Locale.getDefault()).contains(other.lowercase(Locale.getDefault()))
    }

    suspend fun sendPlayerEvent(playbackState: Int, progress: Long, playWhenReady: Boolean) {
        // The outer runCatching swallows any exception, and without current metadata the method
        // returns silently with nothing sent or stored.
        runCatching {
            val metadata = playerStateContainer.metadataFlow.value ?: return
            val playingMetadata = PlayingMetadata.fromMetadata(metadata) ?: return

            // Player states: 1 = idle, 3 = ready, 4 = ended
            val event = when (playbackState) {
                // Ended and idle both report STOP; any state other than 1, 3 and 4 yields null,
                // and then nothing is sent or stored.
                4 -> Event.STOP
                1 -> Event.STOP
                3 -> {
                    // In the ready state, playWhenReady set to true reports PLAY and false reports
                    // PAUSE.
                    if (playWhenReady) Event.PLAY else Event.PAUSE
                }
                else -> null
            }
            // This inner runCatching separates send failures so that they can be stored for a
            // later attempt.
            runCatching {
                when (event) {
                    Event.PLAY -> mainApiClient.sendPlayerPlay(
                        playingMetadata.bookId,
                        chapter = playingMetadata.chapterId,
                        part = playingMetadata.partId,
                        time = progress.getSecondsFromMilliseconds()
                    )
                    Event.PAUSE -> mainApiClient.sendPlayerPause(
                        playingMetadata.bookId,
                        chapter = playingMetadata.chapterId,
                        part = playingMetadata.partId,
                        time = progress.getSecondsFromMilliseconds()
                    )
                    Event.STOP -> mainApiClient.sendPlayerStop(
                        playingMetadata.bookId,
                        chapter = playingMetadata.chapterId,
                        part = playingMetadata.partId,
                        time = progress.getSecondsFromMilliseconds()
                    )
                    null -> {}
                }
            }
                .onFailure {
                    it.printStackTrace()
                    // Only a non-null event is stored, and distinct drops any entry equal to one
                    // already in the stored list.
                    event?.let {
                        UnsentBookEvent(
                            playingMetadata.bookId,
                            event,
                            playingMetadata.chapterId,
                            playingMetadata.partId,
                            progress.getSecondsFromMilliseconds()
                        ).apply {
                            Log.d("rereSAVED", this.toString())
                        }.also {
                            with(prefs) {
                                booksWithNoSentStat = (booksWithNoSentStat + it).distinct()
                            }
                        }
                    }
                }
                .onSuccess {
                    // On success the event is only built and logged; the stored list of unsent
                    // events is not touched.
                    event?.let {
                        UnsentBookEvent(
                            playingMetadata.bookId,
                            event,
                            playingMetadata.chapterId,
                            playingMetadata.partId,
                            progress.getSecondsFromMilliseconds()
                        ).apply {
                            Log.d("rereSUCCCCEEESSSS", this.toString())
                        }
                    }
                }
        }
    }
}
