// Stand-in for ExoPlayer's MediaSession extension (exoplayer-extension-mediasession), whose 2.14.2
// build the Maven registry does not serve: MediaSessionConnector with the members PlayerService
// calls. It joins a Player (exoplayer-core 2.14.2) to a MediaSessionCompat (androidx.media):
// transport controls and commands reach the player and the preparer, and the player's state,
// queue and metadata reach the session.
package com.google.android.exoplayer2.ext.mediasession

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player

/**
 * Connects a [Player] to [mediaSession].
 */
class MediaSessionConnector(val mediaSession: MediaSessionCompat) {

    /** Receives commands sent with MediaControllerCompat.sendCommand. */
    interface CommandReceiver {
        /** Returns whether the command was handled. */
        fun onCommand(
            player: Player,
            controlDispatcher: ControlDispatcher,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?
        ): Boolean
    }

    /** Prepares media on the session's prepare and play-from requests. */
    interface PlaybackPreparer : CommandReceiver {
        /** The PlaybackStateCompat.ACTION_PREPARE* and ACTION_PLAY_FROM* actions supported. */
        fun getSupportedPrepareActions(): Long
        fun onPrepare(playWhenReady: Boolean)
        fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?)
        fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?)
        fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?)
    }

    /** Supplies the session's metadata for the player's current item. */
    interface MediaMetadataProvider {
        fun getMetadata(player: Player): MediaMetadataCompat
    }

    // The app's skip buttons move 15 seconds either way.
    private val controlDispatcher: ControlDispatcher =
        DefaultControlDispatcher(SEEK_INCREMENT_MS, SEEK_INCREMENT_MS)
    private val playerListener = PlayerListener()
    private val sessionCallback = SessionCallback()

    private var player: Player? = null
    private var playbackPreparer: PlaybackPreparer? = null
    private var queueNavigator: TimelineQueueNavigator? = null
    private var metadataProvider: MediaMetadataProvider? = null
    private var enabledPlaybackActions: Long = DEFAULT_PLAYBACK_ACTIONS

    /**
     * The ExoPlayer class registers its session callback once, in its constructor, and rejects a
     * player whose application looper is not the looper it was created on. This stub checks no
     * looper and sets the callback here, with a Handler on each new player's looper, and clears it
     * when the player is null.
     */
    fun setPlayer(player: Player?) {
        this.player?.removeListener(playerListener)
        this.player = player
        if (player == null) {
            mediaSession.setCallback(null)
        } else {
            player.addListener(playerListener)
            mediaSession.setCallback(sessionCallback, Handler(player.applicationLooper))
            queueNavigator?.onTimelineChanged(player)
        }
        invalidateMediaSessionPlaybackState()
        invalidateMediaSessionMetadata()
    }

    fun setPlaybackPreparer(playbackPreparer: PlaybackPreparer?) {
        this.playbackPreparer = playbackPreparer
        invalidateMediaSessionPlaybackState()
    }

    fun setQueueNavigator(queueNavigator: TimelineQueueNavigator?) {
        this.queueNavigator = queueNavigator
        player?.let { queueNavigator?.onTimelineChanged(it) }
        invalidateMediaSessionPlaybackState()
    }

    fun setMediaMetadataProvider(mediaMetadataProvider: MediaMetadataProvider?) {
        metadataProvider = mediaMetadataProvider
        invalidateMediaSessionMetadata()
    }

    /** Limits the transport actions offered to these PlaybackStateCompat.ACTION_* flags. */
    fun setEnabledPlaybackActions(enabledPlaybackActions: Long) {
        this.enabledPlaybackActions = enabledPlaybackActions and ALL_PLAYBACK_ACTIONS
        invalidateMediaSessionPlaybackState()
    }

    /** Publishes the player's current state, position, speed and actions to the session. */
    fun invalidateMediaSessionPlaybackState() {
        val player = player
        val builder = PlaybackStateCompat.Builder()
        if (player == null) {
            builder.setActions(prepareActions())
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0f, SystemClock.elapsedRealtime())
            mediaSession.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            mediaSession.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            mediaSession.setPlaybackState(builder.build())
            return
        }
        val error = player.playerError
        val state = when {
            error != null -> PlaybackStateCompat.STATE_ERROR
            player.playbackState == Player.STATE_BUFFERING ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_BUFFERING else PlaybackStateCompat.STATE_PAUSED
            player.playbackState == Player.STATE_READY ->
                if (player.playWhenReady) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
        if (error != null) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error.message)
        }
        // Controllers extrapolate the position with the speed, so it is 0 unless playing.
        val speed = if (player.isPlaying) player.playbackParameters.speed else 0f
        builder.setActions(playerActions(player) or prepareActions() or navigatorActions(player))
            .setActiveQueueItemId(
                queueNavigator?.getActiveQueueItemId(player) ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()
            )
            .setBufferedPosition(player.bufferedPosition)
            .setState(state, player.currentPosition, speed, SystemClock.elapsedRealtime())
        mediaSession.setRepeatMode(
            when (player.repeatMode) {
                Player.REPEAT_MODE_ONE -> PlaybackStateCompat.REPEAT_MODE_ONE
                Player.REPEAT_MODE_ALL -> PlaybackStateCompat.REPEAT_MODE_ALL
                else -> PlaybackStateCompat.REPEAT_MODE_NONE
            }
        )
        mediaSession.setShuffleMode(
            if (player.shuffleModeEnabled) PlaybackStateCompat.SHUFFLE_MODE_ALL
            else PlaybackStateCompat.SHUFFLE_MODE_NONE
        )
        mediaSession.setPlaybackState(builder.build())
    }

    /** Publishes the provider's metadata for the current item, or none while nothing is loaded. */
    fun invalidateMediaSessionMetadata() {
        val player = player
        val provider = metadataProvider
        // With no player or no provider, the library publishes an empty metadata object, and by
        // default it has its own DefaultMediaMetadataProvider. This stub has no default provider
        // and publishes null in those cases and also while the timeline is empty.
        val metadata = if (player != null && provider != null && !player.currentTimeline.isEmpty) {
            provider.getMetadata(player)
        } else {
            null
        }
        mediaSession.setMetadata(metadata)
    }

    private fun playerActions(player: Player): Long {
        var actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SET_REPEAT_MODE or PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE or
                PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED
        if (!player.currentTimeline.isEmpty && !player.isPlayingAd && player.isCurrentWindowSeekable) {
            actions = actions or PlaybackStateCompat.ACTION_SEEK_TO
            if (controlDispatcher.isFastForwardEnabled) actions = actions or PlaybackStateCompat.ACTION_FAST_FORWARD
            if (controlDispatcher.isRewindEnabled) actions = actions or PlaybackStateCompat.ACTION_REWIND
        }
        return actions and enabledPlaybackActions
    }

    private fun prepareActions(): Long =
        (playbackPreparer?.getSupportedPrepareActions() ?: 0L) and ALL_PREPARE_ACTIONS

    private fun navigatorActions(player: Player): Long =
        queueNavigator?.getSupportedQueueNavigatorActions(player) ?: 0L

    private fun isEnabled(action: Long): Boolean = player != null && enabledPlaybackActions and action != 0L

    private fun canPrepare(action: Long): Boolean = player != null && prepareActions() and action != 0L

    private inner class PlayerListener : Player.Listener {
        private var lastWindowIndex = C.INDEX_UNSET

        override fun onEvents(player: Player, events: Player.Events) {
            val timelineChanged = events.contains(Player.EVENT_TIMELINE_CHANGED)
            val windowChanged = player.currentWindowIndex != lastWindowIndex
            lastWindowIndex = player.currentWindowIndex
            if (timelineChanged) {
                queueNavigator?.onTimelineChanged(player)
            } else if (windowChanged) {
                queueNavigator?.onCurrentWindowIndexChanged(player)
            }
            invalidateMediaSessionPlaybackState()
            if (timelineChanged || windowChanged ||
                events.containsAny(Player.EVENT_MEDIA_METADATA_CHANGED, Player.EVENT_STATIC_METADATA_CHANGED)
            ) {
                invalidateMediaSessionMetadata()
            }
        }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onPlay() {
            val player = player ?: return
            if (!isEnabled(PlaybackStateCompat.ACTION_PLAY)) return
            if (player.playbackState == Player.STATE_IDLE) {
                // With nothing loaded the preparer picks what to play; loaded media is prepared
                // again.
                val preparer = playbackPreparer
                // From STATE_IDLE the library calls onPrepare(true) on any set preparer and still
                // dispatches play-when-ready afterwards. Here the preparer is asked only when the
                // timeline is empty and ACTION_PREPARE is supported, and the early return skips
                // dispatchSetPlayWhenReady.
                if (player.currentTimeline.isEmpty && preparer != null && canPrepare(PlaybackStateCompat.ACTION_PREPARE)) {
                    preparer.onPrepare(true)
                    return
                }
                controlDispatcher.dispatchPrepare(player)
            } else if (player.playbackState == Player.STATE_ENDED) {
                controlDispatcher.dispatchSeekTo(player, player.currentWindowIndex, C.TIME_UNSET)
            }
            controlDispatcher.dispatchSetPlayWhenReady(player, true)
        }

        override fun onPause() {
            val player = player ?: return
            if (isEnabled(PlaybackStateCompat.ACTION_PAUSE)) controlDispatcher.dispatchSetPlayWhenReady(player, false)
        }

        override fun onStop() {
            val player = player ?: return
            // The library stops with reset set to true, which clears the player's media and
            // position. This stub passes false, so a stopped player keeps its playlist.
            if (isEnabled(PlaybackStateCompat.ACTION_STOP)) controlDispatcher.dispatchStop(player, false)
        }

        override fun onSeekTo(pos: Long) {
            val player = player ?: return
            if (isEnabled(PlaybackStateCompat.ACTION_SEEK_TO)) {
                controlDispatcher.dispatchSeekTo(player, player.currentWindowIndex, pos)
            }
        }

        override fun onFastForward() {
            val player = player ?: return
            if (isEnabled(PlaybackStateCompat.ACTION_FAST_FORWARD)) controlDispatcher.dispatchFastForward(player)
        }

        override fun onRewind() {
            val player = player ?: return
            if (isEnabled(PlaybackStateCompat.ACTION_REWIND)) controlDispatcher.dispatchRewind(player)
        }

        override fun onSetRepeatMode(repeatMode: Int) {
            val player = player ?: return
            if (!isEnabled(PlaybackStateCompat.ACTION_SET_REPEAT_MODE)) return
            controlDispatcher.dispatchSetRepeatMode(
                player,
                when (repeatMode) {
                    PlaybackStateCompat.REPEAT_MODE_ONE -> Player.REPEAT_MODE_ONE
                    PlaybackStateCompat.REPEAT_MODE_ALL, PlaybackStateCompat.REPEAT_MODE_GROUP -> Player.REPEAT_MODE_ALL
                    else -> Player.REPEAT_MODE_OFF
                }
            )
        }

        override fun onSetShuffleMode(shuffleMode: Int) {
            val player = player ?: return
            if (!isEnabled(PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE)) return
            controlDispatcher.dispatchSetShuffleModeEnabled(
                player,
                shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL || shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_GROUP
            )
        }

        override fun onSetPlaybackSpeed(speed: Float) {
            val player = player ?: return
            if (isEnabled(PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED) && speed > 0f) {
                controlDispatcher.dispatchSetPlaybackParameters(player, player.playbackParameters.withSpeed(speed))
            }
        }

        override fun onSkipToNext() {
            val player = player ?: return
            // The library forwards skip-to-next, skip-to-previous and skip-to-queue-item only when
            // the navigator's supported actions include that action. This stub calls the navigator
            // whenever one is set.
            queueNavigator?.onSkipToNext(player, controlDispatcher)
        }

        override fun onSkipToPrevious() {
            val player = player ?: return
            queueNavigator?.onSkipToPrevious(player, controlDispatcher)
        }

        override fun onSkipToQueueItem(id: Long) {
            val player = player ?: return
            queueNavigator?.onSkipToQueueItem(player, controlDispatcher, id)
        }

        override fun onPrepare() {
            if (canPrepare(PlaybackStateCompat.ACTION_PREPARE)) playbackPreparer?.onPrepare(false)
        }

        override fun onPrepareFromMediaId(mediaId: String, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID)) {
                playbackPreparer?.onPrepareFromMediaId(mediaId, false, extras)
            }
        }

        override fun onPrepareFromSearch(query: String, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH)) {
                playbackPreparer?.onPrepareFromSearch(query, false, extras)
            }
        }

        override fun onPrepareFromUri(uri: Uri, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PREPARE_FROM_URI)) {
                playbackPreparer?.onPrepareFromUri(uri, false, extras)
            }
        }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)) {
                playbackPreparer?.onPrepareFromMediaId(mediaId, true, extras)
            }
        }

        override fun onPlayFromSearch(query: String, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH)) {
                playbackPreparer?.onPrepareFromSearch(query, true, extras)
            }
        }

        override fun onPlayFromUri(uri: Uri, extras: Bundle?) {
            if (canPrepare(PlaybackStateCompat.ACTION_PLAY_FROM_URI)) {
                playbackPreparer?.onPrepareFromUri(uri, true, extras)
            }
        }

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            val player = player ?: return
            if (playbackPreparer?.onCommand(player, controlDispatcher, command, extras, cb) == true) return
            queueNavigator?.onCommand(player, controlDispatcher, command, extras, cb)
        }
    }

    private companion object {
        /**
         * The library's default DefaultControlDispatcher rewinds 5 seconds rather than 15, and
         * setControlDispatcher can replace it. This stub has no such setter, so both increments
         * stay fixed at this value.
         */
        const val SEEK_INCREMENT_MS = 15_000L

        const val ALL_PLAYBACK_ACTIONS = PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_REWIND or
                PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SET_REPEAT_MODE or
                PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE or PlaybackStateCompat.ACTION_SET_PLAYBACK_SPEED

        const val DEFAULT_PLAYBACK_ACTIONS = ALL_PLAYBACK_ACTIONS

        const val ALL_PREPARE_ACTIONS = PlaybackStateCompat.ACTION_PREPARE or
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                PlaybackStateCompat.ACTION_PREPARE_FROM_URI or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_PLAY_FROM_URI
    }
}
