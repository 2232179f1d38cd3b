// Stand-in for the Android Notification DSL (com.kirich1409.androidnotificationdsl), which the
// Maven registry does not serve: the Notification { } block that ElretixPushService runs on a
// NotificationCompat.Builder (androidx.core), with the setters it calls.
package com.kirich1409.androidnotificationdsl

import android.app.PendingIntent
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.core.app.NotificationCompat
import com.kirich1409.androidnotificationdsl.style.NotificationStyle

/**
 * Sets up this builder through [block]; the builder's build() then makes the notification.
 */
fun NotificationCompat.Builder.Notification(block: NotificationScope.() -> Unit): NotificationCompat.Builder =
    apply { NotificationScope(this).block() }

/**
 * The setters of a [Notification] block, each handing on to the NotificationCompat.Builder.
 */
class NotificationScope internal constructor(private val builder: NotificationCompat.Builder) {

    fun contentTitle(title: CharSequence?) {
        builder.setContentTitle(title)
    }

    fun contentText(text: CharSequence?) {
        builder.setContentText(text)
    }

    fun contentIntent(intent: PendingIntent?) {
        builder.setContentIntent(intent)
    }

    fun autoCancel(autoCancel: Boolean) {
        builder.setAutoCancel(autoCancel)
    }

    fun color(@ColorInt color: Int) {
        builder.setColor(color)
    }

    fun sound(sound: Uri?) {
        builder.setSound(sound)
    }

    /** One of NotificationCompat.PRIORITY_*. */
    fun priority(priority: Int) {
        builder.setPriority(priority)
    }

    /** Sets the notification's style, chosen inside [block]. */
    fun style(block: NotificationStyle.() -> Unit) {
        NotificationStyle(builder).block()
    }
}
