/*
 * Connects to a media browser service, builds a MediaControllerCompat once connected, and forwards
 * the controller's playback state and metadata changes to a shared PlayerStateContainer.
 * Connecting starts as soon as the object is constructed. Until onConnected runs, the controller
 * is null, so transportControls is null, the clear and timer commands are silently skipped, and
 * playbackState falls back to EMPTY_PLAYBACK_STATE. The companion getInstance keeps one instance
 * for the process.
 */
package ru.elretix.droid.dashboard.player.service.connector

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import ru.elretix.droid.dashboard.player.service.utils.PlayerStateContainer
import ru.elretix.droid.shared.entity.TimerInterval

class MediaServiceConnection(
    context: Context,
    serviceComponent: ComponentName,
    private val playerStateContainer: PlayerStateContainer
) {

    /**
     * Stays null until the browser reports a connection, and is set only by the connection
     * callback.
     */
    private var mediaController: MediaControllerCompat? = null

    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback(context)

    /**
     * Property initializers run in declaration order, so mediaBrowserConnectionCallback must be
     * declared above this one or connect() would receive a null callback.
     */
    private val mediaBrowser = MediaBrowserCompat(
        context,
        serviceComponent,
        mediaBrowserConnectionCallback,
        null
    ).apply { connect() }

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    val playbackState: PlaybackStateCompat
        get() = mediaController?.playbackState ?: EMPTY_PLAYBACK_STATE

    fun clearPlayerData() {
        mediaController?.sendCommand("cmd_clear", null, null)
    }

    /**
     * The interval is stored as a Parcelable, so TimerInterval has to implement Parcelable for
     * this to compile.
     */
    fun setTimer(interval: TimerInterval) {
        mediaController?.sendCommand(
            "cmd_setTimer",
            Bundle().apply { putParcelable("arg_interval", interval) },
            null
        )
    }

    private inner class MediaBrowserConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Registering the callback before prepare() lets state and metadata changes caused by
            // preparing reach the container.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
                transportControls.prepare()
            }
        }

        override fun onConnectionSuspended() {}

        override fun onConnectionFailed() {}
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playerStateContainer.playbackStateChanged(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            playerStateContainer.onMetadataChanged(metadata)
        }

        override fun onSessionDestroyed() {
            mediaBrowserConnectionCallback.onConnectionSuspended()
        }
    }

    companion object {
        @Volatile
        private var instance: MediaServiceConnection? = null

        fun getInstance(
            context: Context,
            serviceComponent: ComponentName,
            playerStateContainer: PlayerStateContainer
        ): MediaServiceConnection =
            instance ?: synchronized(this) {
                instance ?: MediaServiceConnection(context, serviceComponent, playerStateContainer)
                    .also { instance = it }
            }
    }
}

/**
 * Represents having no session: STATE_NONE at position 0 with playback speed 1f.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 1f)
    .build()
