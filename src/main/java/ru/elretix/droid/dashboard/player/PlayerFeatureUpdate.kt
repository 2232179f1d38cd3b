/*
 * Turns one player-screen message and the current state into an Update that holds an optional new
 * state and an optional command. Some messages act on the player right away through
 * PlayerInteractor and return an empty Update. Others only copy fields into the state or return a
 * Cmd instead of doing the work here. isBookmarksLoading is set to true when additional data is
 * requested, and only SetAdditionalData or GetAdditionalDatasFailure set it back to false, so one
 * of those should follow each request.
 */
package ru.elretix.droid.dashboard.player

import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.download.DownloadTracker
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.Update

suspend fun playerFeatureUpdate(
    msg: PlayerFeature.Msg,
    state: PlayerFeature.State,
    playerInteractor: PlayerInteractor,
    prefs: Prefs,
    booksRepository: BooksRepository,
    downloadTracker: DownloadTracker
): Update<PlayerFeature.State, PlayerFeature.Cmd> {
    return when (msg) {
        is PlayerFeature.Msg.SetBookData -> Update(
            state = state.copy(
                playingMetadata = msg.playingMetadata,
                isBookmarksLoading = true
            ),
            cmd = msg.playingMetadata?.let {
                // The metadata from the message is stored and also sent with the fetch command, so
                // a later GetAdditionalData message can ask again using the copy kept in state. A
                // null playingMetadata produces no command.
                PlayerFeature.Cmd.GetAdditionalData(it)
            }
        )
        PlayerFeature.Msg.GetAdditionalData -> Update(
            state = state.copy(
                isBookmarksLoading = true
            ),
            cmd = state.playingMetadata?.let {
                // This asks again using the metadata already in state, and it produces no command
                // if no book has been set yet.
                PlayerFeature.Cmd.GetAdditionalData(it)
            }
        )
        is PlayerFeature.Msg.AddBookmark -> Update(
            state = state.copy(
                isBookmarksLoading = state.playingMetadata != null
            ),
            cmd = state.playingMetadata?.let {
                // The bookmark position is read from the interactor's currentProgress when this
                // message is handled, not taken from the message. The loading flag above is true
                // only when metadata exists, which matches whether this command is produced.
                PlayerFeature.Cmd.AddBookmark(
                    it.bookId,
                    it.partId,
                    it.chapterId,
                    playerInteractor.currentProgress
                )
            }
        )
        is PlayerFeature.Msg.SetAdditionalData -> Update(
            state = state.copy(
                isBookmarksLoading = false,
                htmlUrl = msg.additionalData.htmlUrl,
                chapterPosition = msg.additionalData.chapterPosition,
                book = msg.additionalData.book,
                chapter = msg.additionalData.chapter,
                bookmarks = msg.additionalData.bookmarks
            )
        )
        is PlayerFeature.Msg.GetAdditionalDatasFailure -> Update(
            state = state.copy(
                isBookmarksLoading = false
            )
        )
        is PlayerFeature.Msg.SkipIntervalForward -> {
            // These player actions take effect right away and leave the state unchanged, so the
            // screen only sees their results through later messages such as SetIsBuffering.
            playerInteractor.skipForward()
            Update()
        }
        is PlayerFeature.Msg.SkipIntervalBackward -> {
            playerInteractor.skipBackward()
            Update()
        }
        is PlayerFeature.Msg.SeekTo -> {
            // The interactor takes a Long, so the position is converted here.
            playerInteractor.seekTo(msg.position.toLong())
            Update()
        }
        is PlayerFeature.Msg.PlayPause -> Update(
            cmd = PlayerFeature.Cmd.PlayPause
        )
        is PlayerFeature.Msg.PreviousChapter -> {
            playerInteractor.prevTrack()
            Update()
        }
        is PlayerFeature.Msg.NextChapter -> {
            playerInteractor.nextTrack()
            Update()
        }
        is PlayerFeature.Msg.ChangeSpeed -> {
            // Speed is pushed to the player and also kept in state, so the screen can show the
            // value that was chosen.
            playerInteractor.changeSpeed(msg.speed)
            Update(
                state = state.copy(
                    speed = msg.speed
                )
            )
        }
        is PlayerFeature.Msg.SetPlayerErrorState -> Update(
            state = state.copy(
                isPlayerErrorVisible = msg.isPlayerError
            )
        )
        PlayerFeature.Msg.OnErrorClick -> {
            // Restart playback from the last saved position
            prefs.lastSavedBook?.let {
                // Playback is rebuilt from the book, chapter and position saved in prefs. If
                // nothing was saved, the click does nothing.
                playerInteractor.prepare(it.bookId, it.chapterPosition, it.position)
                playerInteractor.play()
            }
            Update()
        }
        is PlayerFeature.Msg.SetIsBuffering -> Update(
            state = state.copy(
                isBuffering = msg.isBuffering
            )
        )
        is PlayerFeature.Msg.SetTimer -> {
            playerInteractor.setTimerInterval(msg.timerInterval)
            Update()
        }
        is PlayerFeature.Msg.SetIsBookEnded -> {
            Update(
                cmd = if (msg.isBookEnded) {
                    // A command is produced only when the book has ended and metadata is known. A
                    // false value gives an empty Update.
                    state.playingMetadata?.let {
                        PlayerFeature.Cmd.BookEnded(it.bookId, it.title)
                    }
                } else null
            )
        }
        is PlayerFeature.Msg.OnLikeClick -> {
            state.book?.let {
                // The like is toggled in state before any reply. The Cmd carries the old value:
                // for example, a liked book becomes isLiked false in state while the Cmd is sent
                // with true.
                Update(
                    state = state.copy(
                        book = it.copy(isLiked = !it.isLiked)
                    ),
                    cmd = PlayerFeature.Cmd.OnLike(
                        it.id,
                        it.isLiked,
                        Constants.TargetType.Audiobook
                    )
                )
            } ?: Update()
        }
        is PlayerFeature.Msg.LikesChanged ->
            Update(
                state = state.copy(
                    book = if (state.book != null && state.book.id == msg.favoriteBookDTO.id &&
                        msg.favoriteBookDTO.type == Constants.TargetType.Audiobook) {
                        // The change applies only if the IDs match and the type is Audiobook.
                        // Otherwise the current book is kept.
                        state.book.copy(isLiked = msg.favoriteBookDTO.isLiked)
                    } else {
                        state.book
                    }
                )
            )
        is PlayerFeature.Msg.DownloadClick -> {
            // This returns from the whole function early, because there is no chapter to download.
            if (state.chapter == null) return Update()
            Update(
                cmd = PlayerFeature.Cmd.Download(msg.context, state.chapter)
            )
        }
        is PlayerFeature.Msg.DownloadsUpdated -> Update(
            state = state.copy(
                chapter = state.chapter?.copy(
                    downloadState = booksRepository.getChapterDownloadState(
                        downloads = msg.downloads,
                        chapterUrl = state.chapter.url
                    )
                )
            )
        )
        is PlayerFeature.Msg.OnDeleteDownload -> {
            state.chapter?.let {
                // Deletion is keyed by the chapter URL. chapter.downloadState is not changed here;
                // only a DownloadsUpdated message recomputes it.
                downloadTracker.delete(it.url, msg.context)
            }
            Update()
        }
    }
}
