/*
 * Builds the state machine for a book's chapter and bookmark list: it starts in a loading State,
 * sends InitChapters at start, and hands messages to BookContentUpdater and commands to
 * BookContentCmdHandler, both bound to the same bookId and repositories. Download changes and
 * non-null playing metadata enter as messages mapped from the tracker's and player's flows. The
 * companion groups chapters and bookmarks by part, then flattens them into a chapter list or a
 * bookmark list.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class BookContentFeature(
    bookId: Int,
    playerInteractor: PlayerInteractor,
    booksRepository: BooksRepository,
    bookmarksRepository: BookmarksRepository,
    errorHandler: ErrorHandler,
    downloadTracker: DownloadTracker
) : ViewModelFeature<BookContentFeature.State, BookContentFeature.Cmd, BookContentFeature.Msg, BookContentFeature.News>(
        BookContentFeature.State(),
        setOf(BookContentFeature.Msg.InitChapters),
        BookContentUpdater(bookId, booksRepository, playerInteractor)::invoke,
        BookContentCmdHandler(playerInteractor, bookId, booksRepository, bookmarksRepository, errorHandler)::invoke,
        setOf(
            downloadTracker.downloadsFlow.map { BookContentFeature.Msg.DownloadsUpdated(it) },
            playerInteractor
                .metadataFlow()
                .filterNotNull()
                .map { BookContentFeature.Msg.SetPlayingMetadata(it) }
        )
    ) {

    companion object {

        // Groups chapters under their parts and attaches each chapter's bookmarks
        fun List<ChapterPresentation>.toTitleChaptersBookmarks(
            bookmarks: List<BookmarkPresentation>
        ): List<TitleChaptersBookmarksDTO> {
            // Items that are neither Chapter nor Part are dropped here.
            val chapters = filterIsInstance<ChapterPresentation.Chapter>()
            val parts = filterIsInstance<ChapterPresentation.Part>()
            // The result has one entry per part, in part order. A chapter is kept only if the part
            // lists its id and its own partId matches; for example, part 1 listing [10, 11] still
            // leaves out chapter 11 if its partId is 2. Chapters that match no part are lost.
            return parts.map { part ->
                TitleChaptersBookmarksDTO(
                    part = part,
                    chapters = chapters
                        .filter { part.chaptersIds.contains(it.id) && it.partId == part.id }
                        .map { chapter ->
                            ChapterWithBookmarkDTO(chapter, bookmarks.filter { chapter.isBookChapter(it) })
                        }
                )
            }
        }

        /**
         * Each part is followed by its chapters: P1[C1, C2] and P2[C3] give [P1, C1, C2, P2, C3].
         * A part with no chapters still appears alone.
         */
        private fun asChapters(chapters: List<TitleChaptersBookmarksDTO>): List<Any> {
            return chapters.map { title ->
                listOf(title.part) + title.chapters.map { chapter ->
                    chapter.chapter
                }
            }.flatten()
        }

        /**
         * Only bookmarks are emitted, with no part or chapter headers, and chapters without
         * bookmarks add nothing.
         */
        private fun asBookmarks(chapters: List<TitleChaptersBookmarksDTO>): List<Any> {
            return mutableListOf<Any>().apply {
                chapters
                    .filter { it.chapters.any { chapter -> chapter.bookmarks.isNotEmpty() } }
                    .forEach {
                        it.chapters.forEach { chapter ->
                            if (chapter.bookmarks.isNotEmpty()) {
                                // Sorting by time is ascending and applies within one chapter
                                // only. Across chapters, the output follows part and chapter
                                // order, so times can go down between groups.
                                addAll(chapter.bookmarks.sortedWith(Comparator { first, second ->
                                    first.time.compareTo(second.time)
                                }))
                            }
                        }
                    }
            }
        }

        /**
         * The when covers both enum values, so it returns a list without an else branch.
         */
        fun List<TitleChaptersBookmarksDTO>.withContentType(contentType: ContentType): List<Any> = when (contentType) {
            ContentType.CHAPTERS -> asChapters(this)
            ContentType.BOOKMARKS -> asBookmarks(this)
        }

        enum class ContentType {
            CHAPTERS, BOOKMARKS
        }
    }

    // list is typed Any because withContentType mixes Part, Chapter or bookmark objects, while
    // fullList keeps the grouped form.
    data class State(
        val isLoading: Boolean = true,
        val list: List<Any> = emptyList(),
        val fullList: List<TitleChaptersBookmarksDTO> = emptyList(),
        val contentType: ContentType = ContentType.CHAPTERS,
        val isEmpty: Boolean = false,
        val selectedChapterId: Int? = null,
        val selectedPartId: Int? = null
    )

    sealed class News {
        data class Failure(val message: String) : News()
    }

    sealed class Msg {

        /**
         * Because of filterNotNull, this message never carries null metadata.
         */
        data class SetPlayingMetadata(val playingMetadata: PlayingMetadata): Msg()
        data class OnChapterClicked(val chapter: ChapterPresentation) : Msg()
        /**
         * Produced from every emission of downloadTracker.downloadsFlow, so it repeats on each
         * download change.
         */
        data class DownloadsUpdated(val downloads: HashMap<String, Download>) : Msg()
        object InitChapters : Msg()
        /**
         * selectedChapterPart is nullable, so the list can be set with nothing selected.
         */
        data class SetChaptersWithBookmarks(
            val chaptersWithBookmarks: List<TitleChaptersBookmarksDTO>,
            val selectedChapterPart: ChapterPart?
        ) : Msg()
        data class OnBookmarkClick(val bookmarkId: Int) : Msg()
        data class ChangeContentType(val contentType: ContentType) : Msg()
        data class DeleteBookmark(val id: Int) : Msg()
        object StopLoading : Msg()
    }

    sealed class Cmd {

        data class OnChapterClicked(val chapterPosition: Int) : Cmd()

        data class OnBookmarkClicked(val chapterPosition: Int, val bookmarkTime: Long) : Cmd()

        data class GetChaptersWithBookmarks(val bookId: Int) : Cmd()

        data class DeleteBookmark(val id: Int) : Cmd()

    }

    data class TitleChaptersBookmarksDTO(
        val part: ChapterPresentation.Part,
        val chapters: List<ChapterWithBookmarkDTO>
    )

    data class ChapterWithBookmarkDTO(
        val chapter: ChapterPresentation.Chapter,
        val bookmarks: List<BookmarkPresentation>
    )

    // Pairs the chapter and part ids so a selection can name the chapter and its part together.
    data class ChapterPart(val chapterId: Int, val partId: Int)

}
