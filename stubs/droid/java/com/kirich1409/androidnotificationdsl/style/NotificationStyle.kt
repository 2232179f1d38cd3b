// Stand-in for the Android Notification DSL (com.kirich1409.androidnotificationdsl), which the
// Maven registry does not serve: the style { } block of a Notification, choosing its style.
package com.kirich1409.androidnotificationdsl.style

import androidx.core.app.NotificationCompat
import com.kirich1409.androidnotificationdsl.style.bigpicture.BigPictureStyle

/**
 * Chooses the notification's style.
 */
class NotificationStyle internal constructor(private val builder: NotificationCompat.Builder) {

    /** A big picture style set up by [block]. */
    fun bigPicture(block: BigPictureStyle.() -> Unit) {
        builder.setStyle(BigPictureStyle().apply(block).style)
    }
}
