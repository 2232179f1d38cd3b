/*
 * Keeps the player's latest playback state, metadata and loading flag as state flows, which replay
 * the current value to new collectors, and sends error events through a shared flow. setLoading
 * raises the loading flag, and non-null metadata or setError lowers it. The error flow keeps no
 * replay or buffer, so an emit suspends until each current collector takes it, and an error sent
 * while nothing collects is dropped.
 */
package ru.elretix.droid.dashboard.player.service.utils

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.elretix.droid.dashboard.player.service.connector.EMPTY_PLAYBACK_STATE

class PlayerStateContainer {

    private val playbackStateMutableFlow = MutableStateFlow<PlaybackStateCompat?>(EMPTY_PLAYBACK_STATE)
    val playbackStateFlow: StateFlow<PlaybackStateCompat?>
        get() = playbackStateMutableFlow.asStateFlow()

    private val metadataMutableFlow = MutableStateFlow<MediaMetadataCompat?>(null)
    val metadataFlow: StateFlow<MediaMetadataCompat?>
        get() = metadataMutableFlow.asStateFlow()

    private val isDataLoadingMutableFlow = MutableStateFlow(false)
    val isDataLoadingFlow: StateFlow<Boolean>
        get() = isDataLoadingMutableFlow.asStateFlow()

    private val isDataErrorMutableFlow = MutableSharedFlow<Boolean>()
    val isDataErrorFlow: Flow<Boolean>
        get() = isDataErrorMutableFlow.asSharedFlow()

    fun playbackStateChanged(playbackState: PlaybackStateCompat?) {
        playbackStateMutableFlow.update {
            playbackState
        }
    }

    fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        metadataMutableFlow.update {
            metadata
        }
        // Null metadata leaves loading unchanged.
        if (metadata != null)
            isDataLoadingMutableFlow.update { false }
    }

    fun setLoading() {
        isDataLoadingMutableFlow.value = true
    }

    suspend fun setError() {
        // Loading is lowered first, so collectors handling the error already see loading as false.
        isDataLoadingMutableFlow.update { false }
        isDataErrorMutableFlow.emit(true)
    }
}
