/*
 * Carries out the book-content screen's commands against the player and the repositories, and
 * turns each outcome into a SideEffect holding a Msg for the state, a News for one-off events, or
 * both. Chapter and bookmark clicks prepare the player for this handler's bookId and start
 * playback, returning an empty effect. Loading combines the player's current chapter and part, the
 * book's chapters and its bookmarks into one message. Failures go through errorHandler and come
 * out as News.Failure.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.ChapterPart
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Cmd
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Companion.toTitleChaptersBookmarks
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Msg
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.News
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds

internal class BookContentCmdHandler(
    private val playerInteractor: PlayerInteractor,
    private val bookId: Int,
    private val booksRepository: BooksRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val errorHandler: ErrorHandler,
) {

    suspend operator fun invoke(scope: CoroutineScope, cmd: Cmd): SideEffect<Msg, News> {
        return when (cmd) {
            is Cmd.OnChapterClicked -> {
                // prepare is called before play so playback starts on the chosen chapter; no Msg
                // follows, so state is left to other updates.
                playerInteractor.prepare(bookId, cmd.chapterPosition)
                playerInteractor.play()
                SideEffect()
            }
            is Cmd.OnBookmarkClicked -> {
                // Unlike a chapter click, the bookmark's time is converted with
                // getMillisecondsFromSeconds and passed to prepare as a third argument.
                playerInteractor.prepare(bookId, cmd.chapterPosition, cmd.bookmarkTime.getMillisecondsFromSeconds())
                playerInteractor.play()
                SideEffect()
            }
            is Cmd.GetChaptersWithBookmarks -> {
                runCatching {
                    // The current metadata is read on the main dispatcher; if it is null, part
                    // stays null and is passed on as null.
                    val part = withContext(Dispatchers.Main) {
                        playerInteractor.currentMetadata()
                    }?.let { ChapterPart(it.chapterId, it.partId) }
                    // Any exception here or in the bookmark fallback escapes to the outer
                    // runCatching and ends as News.Failure.
                    val chapters = booksRepository.getBookChapters(cmd.bookId).toMutableList()
                    // Remote bookmarks; the local ones are always loaded and used if the remote request fails
                    val bookmarks = kotlin.runCatching { bookmarksRepository.getBookmarks(cmd.bookId) }
                        .getOrDefault(bookmarksRepository.getLocalBookmarks(bookId))
                    // Pairs the grouped chapters with the current part, which onSuccess unpacks
                    // into Msg.SetChaptersWithBookmarks.
                    chapters.toTitleChaptersBookmarks(bookmarks) to part

                }.fold(
                    onSuccess = {
                        SideEffect(Msg.SetChaptersWithBookmarks(it.first, it.second))
                    },
                    onFailure = {
                        SideEffect(news = News.Failure(errorHandler.proceed(it)))
                    }
                )
            }
            is Cmd.DeleteBookmark -> {
                runCatching {
                    // On success Msg.InitChapters makes the list load again without the deleted
                    // bookmark; on failure StopLoading ends the loading state beside the error
                    // news.
                    bookmarksRepository.deleteBookmark(cmd.id)
                }.fold(
                    onSuccess = {
                        SideEffect(msg = Msg.InitChapters)
                    },
                    onFailure = {
                        SideEffect(msg = Msg.StopLoading, news = News.Failure(errorHandler.proceed(it)))
                    }
                )
            }
        }
    }
}
