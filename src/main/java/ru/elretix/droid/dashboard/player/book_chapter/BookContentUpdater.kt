/*
 * Reduces each book-content message and the current state into a new state and an optional command
 * for an Update. The state holds two lists: fullList, the models as received or as refreshed with
 * download states, and list, the view of fullList filtered by contentType with chapter selection
 * flags. Loading chapters is a round trip: InitChapters emits GetChaptersWithBookmarks, and the
 * result is expected back as SetChaptersWithBookmarks, which fills both lists. The playing chapter
 * is marked either from message data or from the player's current metadata.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import kotlinx.coroutines.CoroutineScope
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Companion.withContentType
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.entity.BookmarkPresentation
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Update

internal class BookContentUpdater(
    private val bookId: Int,
    private val booksRepository: BooksRepository,
    private val playerInteractor: PlayerInteractor
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
        msg: BookContentFeature.Msg,
        state: BookContentFeature.State
    ): Update<BookContentFeature.State, BookContentFeature.Cmd> = when (msg) {
        is BookContentFeature.Msg.SetChaptersWithBookmarks -> {
            // A chapter is marked selected only when both its id and partId match
            // selectedChapterPart; with a null selectedChapterPart no chapter is marked.
            val list = msg.chaptersWithBookmarks.map { model ->
                model.copy(chapters = model.chapters.map {
                    it.copy(chapter = it.chapter.copy(isSelected = msg.selectedChapterPart?.chapterId == it.chapter.id && it.chapter.partId == msg.selectedChapterPart.partId))
                })
            }.withContentType(state.contentType)
            // fullList stores the incoming models without the selection marks, while list and
            // isEmpty describe the filtered, marked view.
            Update(
                state.copy(
                    isLoading = false,
                    list = list,
                    fullList = msg.chaptersWithBookmarks,
                    isEmpty = list.isEmpty()
                )
            )
        }
        is BookContentFeature.Msg.InitChapters -> {
            // The loading flag is raised only when nothing is shown yet, so a reload keeps the old
            // rows visible.
            Update(
                state.copy(isLoading = state.list.isEmpty()),
                BookContentFeature.Cmd.GetChaptersWithBookmarks(bookId)
            )
        }
        is BookContentFeature.Msg.SetPlayingMetadata -> {
            val partId = msg.playingMetadata.partId
            val chapterId = msg.playingMetadata.chapterId
            Update(
                state.copy(
                    list = state.list.map { item ->
                        if (item is ChapterPresentation.Chapter) {
                            // Exactly the chapters matching both partId and chapterId become
                            // selected and all others are cleared; rows that are not chapters pass
                            // through unchanged.
                            item.copy(isSelected = item.partId == partId && item.id == chapterId)
                        } else {
                            item
                        }
                    }
                )
            )
        }
        is BookContentFeature.Msg.OnChapterClicked -> {
            // The index counts only Chapter rows of the filtered list, so bookmark rows do not
            // shift it; indexOf gives -1 when no row equals the clicked chapter.
            Update(cmd = BookContentFeature.Cmd.OnChapterClicked(state.list.filterIsInstance<ChapterPresentation.Chapter>().indexOf(msg.chapter)))
        }
        is BookContentFeature.Msg.ChangeContentType -> {
            // Filtering starts from fullList rather than list, so rows hidden by the previous
            // content type come back.
            val list = state.fullList.withContentType(msg.contentType)
            Update(
                state.copy(
                    list = list,
                    contentType = msg.contentType,
                    isEmpty = list.isEmpty()
                )
            )
        }
        is BookContentFeature.Msg.DeleteBookmark -> {
            // Loading stays on until StopLoading or a new list message clears it.
            Update(
                state = state.copy(isLoading = true),
                cmd = BookContentFeature.Cmd.DeleteBookmark(msg.id)
            )
        }
        is BookContentFeature.Msg.StopLoading -> {
            Update(state.copy(isLoading = false))
        }
        is BookContentFeature.Msg.OnBookmarkClick -> {
            val bookmark = state.list.filterIsInstance<BookmarkPresentation>().find { it.id == msg.bookmarkId }
            // Unlike OnChapterClicked, the index here is taken over every chapter of fullList,
            // flattened in model order.
            val chapters = state.fullList.map { board -> board.chapters }.map { it.map { item -> item.chapter } }.flatten()
            if (bookmark == null) {
                // An id not in the filtered list yields no state change and no command.
                Update()
            } else {
                Update(
                    cmd = chapters.find { chapter -> chapter.id == bookmark.chapter && chapter.partId == bookmark.part }?.let {
                        BookContentFeature.Cmd.OnBookmarkClicked(chapters.indexOf(it), bookmark.time)
                    }
                )
            }
        }
        is BookContentFeature.Msg.DownloadsUpdated -> {
            val content = state.fullList.map { model ->
                model.copy(
                    chapters = model.chapters.map { item ->
                        val downloadState = booksRepository.getChapterDownloadState(msg.downloads, item.chapter.url)
                        // Current metadata is read again for every chapter; with null metadata no
                        // chapter is marked.
                        val metadata = playerInteractor.currentMetadata()
                        item.copy(
                            chapter = item.chapter.copy(
                                isSelected = metadata != null && item.chapter.id == metadata.chapterId && item.chapter.partId == metadata.partId,
                                downloadState = downloadState
                            )
                        )
                    }
                )
            }
            // fullList takes the refreshed content and list is rebuilt from it with the current
            // content type.
            Update(
                state.copy(
                    list = content.withContentType(state.contentType),
                    fullList = content
                )
            )
        }
    }
}
