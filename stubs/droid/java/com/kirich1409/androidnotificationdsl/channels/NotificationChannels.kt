// Stand-in for the Android Notification DSL (com.kirich1409.androidnotificationdsl), which the
// Maven registry does not serve: NotificationChannels { channel(id, name) } as ElretixPushService
// calls it, building platform NotificationChannels for NotificationManagerCompat to create.
package com.kirich1409.androidnotificationdsl.channels

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Collects the channels and channel groups declared in [block]; [block] can hand them on while it
 * runs, as they are declared.
 */
@RequiresApi(Build.VERSION_CODES.O)
class NotificationChannels(block: NotificationChannels.() -> Unit) {

    private val channelList = mutableListOf<NotificationChannel>()
    private val groupList = mutableListOf<NotificationChannelGroup>()

    /** Channels declared outside any group. */
    val channels: List<NotificationChannel>
        get() = channelList

    /** Declared channel groups. */
    val groups: List<NotificationChannelGroup>
        get() = groupList

    init {
        block()
    }

    /** Declares a channel of default importance. */
    fun channel(id: String, name: CharSequence): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT).also { channelList += it }
}
