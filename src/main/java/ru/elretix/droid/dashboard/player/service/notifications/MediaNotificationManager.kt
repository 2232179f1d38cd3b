/*
 * Wraps PlayerNotificationManager so the service only attaches or detaches a player. Setting a
 * player posts and keeps updating the notification, and setting null removes it. The
 * notification's text and tap action are read through a MediaControllerCompat on the same session
 * token, so they always reflect what the session publishes.
 */
package ru.elretix.droid.dashboard.player.service.notifications

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import ru.elretix.droid.dashboard.R

/**
 * The playback notification of PlayerService: ExoPlayer's PlayerNotificationManager tied to the
 * service's media session, showing the playing chapter from the session's metadata. The listener
 * is told when the notification is posted or cancelled, so the service can enter or leave the
 * foreground.
 */
class MediaNotificationManager(
    context: Context,
    sessionToken: MediaSessionCompat.Token,
    notificationListener: PlayerNotificationManager.NotificationListener
) {

    /**
     * Reads the session's current metadata and session activity whenever the notification asks for
     * its content.
     */
    private val mediaController = MediaControllerCompat(context, sessionToken)

    /**
     * The builder creates the notification channel under CHANNEL_ID, named by label_btn_player.
     * Because NOTIFICATION_ID stays fixed, every update replaces the same notification.
     */
    private val notificationManager = PlayerNotificationManager.Builder(
        context,
        NOTIFICATION_ID,
        CHANNEL_ID,
        DescriptionAdapter()
    )
        .setChannelNameResourceId(R.string.label_btn_player)
        .setSmallIconResourceId(R.drawable.ic_notification_icon)
        .setNotificationListener(notificationListener)
        .build()
        .apply {
            // Ties the notification to the session, so its media-style controls work through that
            // session.
            setMediaSessionToken(sessionToken)
            // The rewind and fast-forward buttons each move 15 seconds.
            setRewindIncrementMs(SKIP_INTERVAL_MS)
            setFastForwardIncrementMs(SKIP_INTERVAL_MS)
        }

    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    fun hideNotification() {
        // A null player removes the notification, and the listener is then told it was cancelled.
        notificationManager.setPlayer(null)
    }

    private inner class DescriptionAdapter : PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * The adapter must return a non-null title, so missing metadata gives an empty title
         * rather than null.
         */
        override fun getCurrentContentTitle(player: Player): CharSequence =
            mediaController.metadata?.description?.title ?: ""

        override fun getCurrentContentText(player: Player): CharSequence? =
            mediaController.metadata?.description?.subtitle

        /**
         * Tapping the notification opens the session's activity. If the session has none set, the
         * tap does nothing.
         */
        override fun createCurrentContentIntent(player: Player): PendingIntent? =
            mediaController.sessionActivity

        /**
         * Returning null without ever using the callback means no large icon is shown.
         */
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? = null
    }

    private companion object {
        const val NOTIFICATION_ID = 0x504c
        const val CHANNEL_ID = "player_channel"
        const val SKIP_INTERVAL_MS = 15_000L
    }
}
