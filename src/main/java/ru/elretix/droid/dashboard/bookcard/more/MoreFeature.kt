/*
 * Runs an ELM-style loop for a book's "more" panel. Each message goes through the reducer, which
 * returns a new State and sometimes a Cmd. The command handler makes the repository call for that
 * Cmd and returns a SideEffect with follow-up messages and News. Each loading flag is set by one
 * message and cleared by a matching Stop message. For audiobooks, when observation is allowed,
 * init streams download states into State.
 */
package ru.elretix.droid.dashboard.bookcard.more

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class MoreFeature(
    id: Int,
    type: Constants.TargetType,
    canObserveDownloading: Boolean,
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
) : ViewModelFeature<MoreFeature.State, MoreFeature.Cmd, MoreFeature.Msg, MoreFeature.News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.StopBookLoading -> Update(state.copy(isBookLoading = false))
            is Msg.StopDownloadLoading -> Update(state.copy(isDownloadLoading = false))

            is Msg.SetBookLoading -> Update(state.copy(isBookLoading = true))
            is Msg.Download -> Update(state.copy(isDownloadLoading = true), Cmd.Download)
            is Msg.SetDownloadState -> Update(state.copy(downloadState = msg.state))
            is Msg.DeleteDownloaded -> Update(cmd = Cmd.DeleteDownloaded)
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            // Whether the download succeeds or throws, StopDownloadLoading is sent, so the
            // isDownloadLoading flag set by Msg.Download is always cleared. A failure also sends a
            // News.Message with the text produced by errorHandler.
            Cmd.Download -> try {
                booksRepository.downloadBook(id)
                SideEffect(Msg.StopDownloadLoading)
            } catch (t: Throwable) {
                SideEffect(Msg.StopDownloadLoading, News.Message(errorHandler.proceed(t)))
            }
            // The reducer leaves State unchanged for DeleteDownloaded, and this handler returns an
            // empty SideEffect, so no message or News comes from deletion.
            Cmd.DeleteDownloaded -> {
                try {
                    booksRepository.deleteDownloaded(id)
                } catch (_: Throwable) {
                    // failures are ignored, no message is shown
                }
                SideEffect()
            }
        }
    },
) {
    data class State(
        val downloadState: BooksRepository.DownloadState = BooksRepository.DownloadState.NONE,
        val isDownloadLoading: Boolean = false,
        val isBookLoading: Boolean = false,
    )

    sealed class Msg {
        data class SetDownloadState(val state: BooksRepository.DownloadState) : Msg()
        object Download : Msg()
        object StopDownloadLoading : Msg()
        object DeleteDownloaded : Msg()

        object SetBookLoading : Msg()
        object StopBookLoading : Msg()
    }

    sealed class Cmd {
        object Download : Cmd()
        object DeleteDownloaded : Cmd()
    }

    sealed class News {
        data class Message(val message: String) : News()
    }

    init {
        viewModelScope.launch {
            // Any other combination skips observation, so isBookLoading stays false and
            // downloadState stays NONE.
            if (canObserveDownloading && type == Constants.TargetType.Audiobook) {
                accept(Msg.SetBookLoading)
                // isBookLoading is set before subscribing and cleared in onStart, which runs when
                // collection begins and before the first DownloadState is emitted.
                booksRepository.getDownloadsForBook(id)
                    .onStart { accept(Msg.StopBookLoading) }
                    .map { Msg.SetDownloadState(it) }
                    .collect {
                        accept(it)
                    }
            }
        }
    }
}
