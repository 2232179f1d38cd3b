/*
 * Carries out the player screen's commands. Each Cmd becomes exactly one SideEffect, which holds a
 * follow-up Msg, a one-off News, both or neither. Player commands go straight to PlayerInteractor.
 * Bookmark, book and download work runs inside runCatching, so a failure becomes a failure Msg or
 * a News.Failure instead of an exception escaping the actor.
 */
package ru.elretix.droid.dashboard.player

import kotlinx.coroutines.CoroutineScope
import ru.elretix.droid.dashboard.player.PlayerFeature.AdditionalData
import ru.elretix.droid.dashboard.player.PlayerFeature.Cmd
import ru.elretix.droid.dashboard.player.PlayerFeature.Msg
import ru.elretix.droid.dashboard.player.PlayerFeature.News
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.chaptersOnly
import ru.elretix.droid.shared.repos.BookmarksRepository
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect

/**
 * actor
 * */
internal suspend fun playerFeatureActor(
    scope: CoroutineScope,
    cmd: Cmd,
    playerInteractor: PlayerInteractor,
    bookmarksRepository: BookmarksRepository,
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
    downloadTracker: DownloadTracker,
): SideEffect<Msg, News> = when (cmd) {
    is Cmd.PlayPause -> {
        // This is a toggle: a playing player is paused and any other state starts playback.
        // Nothing is reported back, so the SideEffect is empty.
        if (playerInteractor.isPlaying()) {
            playerInteractor.pause()
        } else playerInteractor.play()
        SideEffect()
    }
    is Cmd.GetAdditionalData -> {
        val bookId = cmd.playingMetadata.bookId
        // Any exception from the three repository calls, or from the !! below, produces
        // GetAdditionalDatasFailure plus BookmarksFailure instead of SetAdditionalData.
        runCatching {
            val bookmarks = bookmarksRepository.getBookmarks(bookId)
            val chapters = booksRepository.getBookChapters(bookId).chaptersOnly()
            // A chapter matches only when both its chapter id and its part id equal the playing
            // ones.
            val chapter = chapters.firstOrNull {
                it.id == cmd.playingMetadata.chapterId && it.partId == cmd.playingMetadata.partId
            }

            // The index is taken in the same chaptersOnly list that was searched, so it counts the
            // same entries as the match. For example, a match at the third element gives 2.
            val playingChapterIndex =
                if (chapter == null) 0 else chapters.indexOf(chapter)
            // The book is requested as an audiobook. Its file list is where the chapter's url is
            // looked up.
            val book = booksRepository.getBook(
                bookId,
                Constants.TargetType.Audiobook
            )
            // Null when no chapter matched, the book has no files, or no file is named after the
            // chapter's html.
            val url = chapter?.let {
                book.files?.firstOrNull { file ->
                    file.name == chapter.html
                }?.url
            }
            // Because of the !!, a result only exists for a matched chapter. That result is
            // bundled whole into Msg.SetAdditionalData.
            AdditionalData(
                bookmarks,
                playingChapterIndex,
                url,
                book,
                chapter!!
            )
        }.getOrNull()?.let {
            SideEffect(Msg.SetAdditionalData(it))
        } ?: SideEffect(Msg.GetAdditionalDatasFailure, News.BookmarksFailure)
    }
    is Cmd.AddBookmark -> {
        runCatching {
            // The bookmark is stored at the chapter position in milliseconds. Success returns no
            // bookmark data itself, only Msg.GetAdditionalData. A failure reuses the same failure
            // pair as a failed data load.
            bookmarksRepository.addBookmark(
                cmd.bookId,
                cmd.partId,
                cmd.chapterId,
                cmd.timeMs
            )
        }.fold(
            onSuccess = {
                SideEffect(Msg.GetAdditionalData)
            },
            onFailure = {
                SideEffect(Msg.GetAdditionalDatasFailure, News.BookmarksFailure)
            }
        )
    }
    is Cmd.BookEnded -> {
        // Playback is paused and hidden first. The BookEnded news then carries the book's id and
        // name for the screen.
        playerInteractor.pauseAndHide()
        SideEffect(news = News.BookEnded(cmd.bookId, cmd.bookName))
    }
    is Cmd.OnLike -> {
        // Only the failure path produces output. An exception is turned into text by ErrorHandler
        // and sent as News.Failure, while success yields an empty SideEffect.
        runCatching {
            booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type)
        }.exceptionOrNull()?.let {
            SideEffect(news = News.Failure(errorHandler.proceed(it)))
        } ?: SideEffect()
    }
    is Cmd.Download -> {
        // This follows the same pattern as OnLike: a download that fails to start becomes
        // News.Failure, and a started one emits nothing.
        runCatching {
            downloadTracker.download(cmd.chapter)
        }.exceptionOrNull()?.let {
            SideEffect(news = News.Failure(errorHandler.proceed(it)))
        } ?: SideEffect()
    }
}
