/*
 * Supplies MediaSessionConnector with the metadata for the player's current window by looking that
 * window up in the media controller's queue.
 */
package ru.elretix.droid.dashboard.player.service.metadata_provider

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/**
 * Builds the session metadata of the playing chapter from its queue item, whose description
 * extras carry the chapter's whole metadata bundle (ids, title, book title, artist, URIs). The
 * book title is shown as the title and the chapter title as the subtitle, as the player screens
 * read them. The player's duration replaces the stored one once known. With no queue item for the
 * current window the metadata is empty.
 */
class PlayerMediaMetadataProvider(
    private val mediaController: MediaControllerCompat
) : MediaSessionConnector.MediaMetadataProvider {

    override fun getMetadata(player: Player): MediaMetadataCompat {
        // A queue item is matched by comparing its queueId with the current window index. Queue
        // ids therefore have to equal window positions: the first window is 0, the second is 1.
        val extras = mediaController.queue
            ?.firstOrNull { it.queueId == player.currentWindowIndex.toLong() }
            ?.description?.extras
            ?: return MediaMetadataCompat.Builder().build()
        return MediaMetadataCompat.Builder().apply {
            // Only Long and CharSequence extras are copied. Values of any other type in the bundle
            // are dropped.
            extras.keySet().forEach { key ->
                when (val value = extras.get(key)) {
                    is Long -> putLong(key, value)
                    is CharSequence -> putText(key, value)
                }
            }
            // Title and subtitle are swapped for display. With extras title "Chapter 3" and
            // subtitle "Book A", the display title becomes "Book A" and the display subtitle
            // "Chapter 3". If the subtitle is missing, both show "Chapter 3".
            val chapterTitle = extras.getCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE)
            putText(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                extras.getCharSequence(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE) ?: chapterTitle
            )
            putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, chapterTitle)
            // C.TIME_UNSET means the player does not know the duration yet. Until it does, the
            // duration copied from the extras is kept.
            if (player.duration != C.TIME_UNSET) {
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.duration)
            }
        }.build()
    }
}
