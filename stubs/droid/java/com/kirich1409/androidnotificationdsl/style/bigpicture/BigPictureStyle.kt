// Stand-in for the Android Notification DSL (com.kirich1409.androidnotificationdsl), which the
// Maven registry does not serve: BigPictureStyle, set up in style { bigPicture { } } and handed on
// to NotificationCompat.BigPictureStyle.
package com.kirich1409.androidnotificationdsl.style.bigpicture

import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

/**
 * The big picture shown when the notification is expanded.
 */
class BigPictureStyle internal constructor() {

    internal val style = NotificationCompat.BigPictureStyle()

    fun bigPicture(picture: Bitmap?) {
        style.bigPicture(picture)
    }
}
