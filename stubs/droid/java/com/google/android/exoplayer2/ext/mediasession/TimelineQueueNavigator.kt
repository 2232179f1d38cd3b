// Stand-in for ExoPlayer's MediaSession extension (exoplayer-extension-mediasession), whose 2.14.2
// build the Maven registry does not serve: TimelineQueueNavigator, which publishes the player's
// timeline as the session queue (one item per window) and moves between its items.
package com.google.android.exoplayer2.ext.mediasession

import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.Player

/**
 * Publishes up to [maxQueueSize] windows around the current one as the queue of [mediaSession];
 * queue item ids are window indices.
 */
abstract class TimelineQueueNavigator @JvmOverloads constructor(
    private val mediaSession: MediaSessionCompat,
    private val maxQueueSize: Int = DEFAULT_MAX_QUEUE_SIZE
) : MediaSessionConnector.CommandReceiver {

    private var firstQueuedWindow = 0
    private var queuedWindowCount = 0

    /** The description of the window at [windowIndex], shown as its queue item. */
    abstract fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat

    open fun getSupportedQueueNavigatorActions(player: Player): Long {
        val timeline = player.currentTimeline
        if (timeline.isEmpty || player.isPlayingAd) return 0L
        var actions = 0L
        if (timeline.windowCount > 1) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
        if (player.hasPrevious() || player.isCurrentWindowSeekable) {
            actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        }
        if (player.hasNext()) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        return actions
    }

    open fun onTimelineChanged(player: Player) {
        publishQueue(player)
    }

    open fun onCurrentWindowIndexChanged(player: Player) {
        val current = player.currentWindowIndex
        // The library rebuilds the queue on every window change once the timeline holds more
        // windows than maxQueueSize, and it lists windows in shuffle order while shuffling. This
        // stub republishes only when the current window leaves the published range, and always in
        // index order.
        if (current < firstQueuedWindow || current >= firstQueuedWindow + queuedWindowCount) {
            publishQueue(player)
        }
    }

    open fun getActiveQueueItemId(player: Player): Long =
        if (player.currentTimeline.isEmpty) MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong()
        else player.currentWindowIndex.toLong()

    open fun onSkipToPrevious(player: Player, controlDispatcher: ControlDispatcher) {
        controlDispatcher.dispatchPrevious(player)
    }

    open fun onSkipToNext(player: Player, controlDispatcher: ControlDispatcher) {
        controlDispatcher.dispatchNext(player)
    }

    open fun onSkipToQueueItem(player: Player, controlDispatcher: ControlDispatcher, id: Long) {
        val timeline = player.currentTimeline
        if (timeline.isEmpty || player.isPlayingAd) return
        if (id >= 0 && id < timeline.windowCount) {
            controlDispatcher.dispatchSeekTo(player, id.toInt(), C.TIME_UNSET)
        }
    }

    override fun onCommand(
        player: Player,
        controlDispatcher: ControlDispatcher,
        command: String,
        extras: Bundle?,
        cb: ResultReceiver?
    ): Boolean = false

    private fun publishQueue(player: Player) {
        val timeline = player.currentTimeline
        if (timeline.isEmpty) {
            firstQueuedWindow = 0
            queuedWindowCount = 0
            mediaSession.setQueue(emptyList())
            return
        }
        val windowCount = timeline.windowCount
        val size = minOf(maxQueueSize, windowCount)
        val first = (player.currentWindowIndex - size / 2).coerceIn(0, windowCount - size)
        mediaSession.setQueue(
            (first until first + size).map { window ->
                MediaSessionCompat.QueueItem(getMediaDescription(player, window), window.toLong())
            }
        )
        firstQueuedWindow = first
        queuedWindowCount = size
    }

    companion object {
        const val DEFAULT_MAX_QUEUE_SIZE = 10
    }
}
