/*
 * Runs a mini player screen as an ELM-style feature: messages are reduced into State, and the
 * PlayPause and StopPlayer messages become commands that the command handler runs against
 * PlayerInteractor. Bootstrapper flows turn the interactor's metadata, buffering and book-ended
 * updates into messages. The class also passes some interactor flows straight through for playing,
 * error and loading state. A loop started in init polls the playback position once a second into
 * the progress and elapsed-time StateFlows.
 */
package ru.elretix.droid.dashboard.player.mini

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.entity.PlayingMetadata
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.getStringDurationMilliseconds

class MiniPlayerFeature(
    prefs: Prefs,
    private val playerInteractor: PlayerInteractor
) : ViewModelFeature<MiniPlayerFeature.State, MiniPlayerFeature.Cmd,
        MiniPlayerFeature.Msg, MiniPlayerFeature.News>(
    initialState = State(), reducer = { msg, state ->
        when (msg) {
            is Msg.SetBookData -> {
                // A null metadata resets all four book fields to null. The bootstrapper drops
                // nulls, so only a directly sent message can do this.
                val metadata: PlayingMetadata? = msg.playingMetadata
                Update(
                    state.copy(
                        bookName = metadata?.title,
                        bookId = metadata?.bookId,
                        durationMs = metadata?.durationMs?.toInt(),
                        bookImage = metadata?.iconUri
                    )
                )
            }
            // Only emits a command. The handler checks isPlaying when it runs, so the toggle
            // follows the player's actual state, not State.
            Msg.PlayPause -> Update(cmd = Cmd.PlayPause)
            is Msg.SetPlayerErrorState -> Update(
                state.copy(isPlayerErrorVisible = msg.isPlayerError)
            )
            // Restarts the last saved book at its saved chapter and position, calling prepare
            // before play. With no saved book nothing happens, and State is returned unchanged in
            // both cases.
            Msg.OnErrorClick -> {
                prefs.lastSavedBook?.let {
                    playerInteractor.prepare(
                        bookId = it.bookId,
                        chapterPosition = it.chapterPosition,
                        position = it.position
                    )
                    playerInteractor.play()
                }
                Update()
            }
            is Msg.SetIsBuffering -> Update(
                state.copy(isBuffering = msg.isBuffering)
            )
            // Leads to pauseAndHide in the command handler. State here is not changed.
            Msg.StopPlayer -> Update(cmd = Cmd.StopPlayer)
            is Msg.SetIsBookEnded -> Update(
                state.copy(isBookEnded = msg.isBookEnded)
            )
        }
    }, commandHandler = { cmd ->
        when (cmd) {
            is Cmd.PlayPause -> if (playerInteractor.isPlaying()) playerInteractor.pause() else playerInteractor.play()
            is Cmd.StopPlayer -> {
                playerInteractor.pauseAndHide()
            }
        }
        SideEffect()
    },
    bootstrapper = setOf(
        playerInteractor.metadataFlow().filterNotNull().map { Msg.SetBookData(it) },
        playerInteractor.bufferingFlow().map { Msg.SetIsBuffering(it) },
        playerInteractor.isBookEndedFlow().map { Msg.SetIsBookEnded(it) }
    )
) {

    val isPlayingFlow: Flow<Boolean> = playerInteractor.playbackStateFlow()

    val errorFlow: Flow<Boolean> = playerInteractor.isDataErrorFlow()

    val isLoadingFlow: Flow<Boolean> = playerInteractor.isDataLoadingFlow()

    // Holds the position in milliseconds and stays 0 until the first poll.
    private val progressMutableFlow = MutableStateFlow(0)
    val progressFlow: StateFlow<Int>
        get() = progressMutableFlow.asStateFlow()

    // Holds the elapsed and total time strings, in that order. Both read TIME_DEFAULT until the
    // first poll.
    private val elapsedTimeMutableFlow = MutableStateFlow(Pair(TIME_DEFAULT, TIME_DEFAULT))
    val elapsedTimeStringFlow: StateFlow<Pair<String, String>>
        get() = elapsedTimeMutableFlow.asStateFlow()

    init {
        // Publishes the playback position and duration once a second
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled. The delay is where cancellation takes
            // effect.
            while (true) {
                val currentMs = playerInteractor.currentProgress
                // With no current metadata, the total is formatted from 0.
                val durationMs: Long = playerInteractor.currentMetadata()?.durationMs ?: 0L
                elapsedTimeMutableFlow.value =
                    getStringDurationMilliseconds(currentMs) to getStringDurationMilliseconds(durationMs)
                // Both the progress and elapsed-time flows take the same position sample, so they
                // stay in step each second.
                progressMutableFlow.value = currentMs.toInt()
                delay(1000L)
            }
        }
    }

    data class State(
        val bookName: String? = null,
        val bookId: Int? = null,
        val durationMs: Int? = null,
        val bookImage: String? = null,
        val isBuffering: Boolean = false,
        val isPlayerErrorVisible: Boolean = false,
        val isBookEnded: Boolean = false
    )

    sealed class News

    sealed class Msg {
        data class SetBookData(val playingMetadata: PlayingMetadata?) : Msg()
        object PlayPause : Msg()
        object StopPlayer : Msg()
        data class SetPlayerErrorState(val isPlayerError: Boolean) : Msg()
        object OnErrorClick : Msg()
        data class SetIsBuffering(val isBuffering: Boolean) : Msg()
        data class SetIsBookEnded(val isBookEnded: Boolean) : Msg()
    }

    sealed class Cmd {
        object PlayPause : Cmd()
        object StopPlayer : Cmd()
    }

    companion object {
        const val TIME_DEFAULT = "0:00:00"
    }

}
