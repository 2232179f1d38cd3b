/*
 * Turns Firebase Cloud Messaging pushes into system notifications and uploads refreshed FCM tokens
 * to the backend. onMessageReceived blocks while Glide loads the message's optional image. It
 * bridges Glide's callback into a suspended coroutine, then passes the message and bitmap to
 * showNotification. showNotification posts a notification whose tap opens AppActivity with the
 * push's id and type. Token uploads run on the service's own IO scope, and onDestroy cancels that
 * scope.
 */
package ru.elretix.droid.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.kirich1409.androidnotificationdsl.Notification
import com.kirich1409.androidnotificationdsl.channels.NotificationChannels
import com.kirich1409.androidnotificationdsl.style.bigpicture.BigPictureStyle

import java.util.Random

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.android.ext.android.inject

import ru.elretix.droid.AppActivity
import ru.elretix.droid.R
import ru.elretix.droid.shared.network.MainApiClient

class ElretixPushService
    : FirebaseMessagingService(),
    CoroutineScope {

    // A supervisor job keeps one failed child coroutine from cancelling the others. Cancelling
    // this job in onDestroy stops every coroutine launched from the service.
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job
    // Koin resolves the client lazily, on the first token refresh that uses it.
    private val mainAPiClient: MainApiClient by inject()

    private val notificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onMessageReceived(rm: RemoteMessage) {
        super.onMessageReceived(rm)
        // Blocking keeps the image load and the notify call inside onMessageReceived, so the
        // notification is posted before the method returns.
        runBlocking {
            // A message with no notification part gives a null image and starts no load.
            val image: Bitmap? = rm.notification?.let { notification ->
                suspendCoroutine<Bitmap?> { continuation ->
                    if (notification.imageUrl == null) {
                        // With no image URL the continuation resumes at once with null, and the
                        // notification gets no big-picture style.
                        continuation.resume(null)
                        return@suspendCoroutine
                    }
                    Glide
                        .with(applicationContext)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .load(notification.imageUrl)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                continuation.resume(resource)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // The continuation must resume exactly once, because a second
                                // resume throws. On failure Glide supplies the logo error
                                // drawable, which is drawn into a bitmap at its intrinsic size. If
                                // that drawable is null, null is passed on.
                                continuation.resume(errorDrawable?.toBitmap(errorDrawable.intrinsicWidth, errorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888))
                                super.onLoadFailed(errorDrawable)
                            }

                            // The bitmap has already been handed to the continuation, so there is
                            // nothing to release here.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                Unit
                            }
                        })
                }
            }

            showNotification(rm, image)
        }
    }

    fun showNotification(rm: RemoteMessage, image: Bitmap?) {
        val intent = Intent(this, AppActivity::class.java)
        // Id and type come from the data payload. A missing key puts a null extra.
        intent.putExtra(PushData.ID, rm.data[PushData.ID])
        intent.putExtra(PushData.TYPE, rm.data[PushData.TYPE])
        // Every push uses request code 0 and the same activity intent, so all notifications share
        // one PendingIntent. FLAG_UPDATE_CURRENT overwrites its extras with those of the newest
        // push.
        val pendingIntent = PendingIntent.getActivity(this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Channels exist only from API 26 on. Recreating an existing channel on each push keeps
        // the settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels {
                channel(CHANNEL, CHANNEL)
                with(NotificationManagerCompat.from(this@ElretixPushService)) {
                    createNotificationChannels(channels)
                    groups.forEach { group ->
                        createNotificationChannels(group.channels)
                    }
                    createNotificationChannelGroups(groups)
                }
            }
        }
        with(NotificationCompat.Builder(this, CHANNEL)) {
            setSmallIcon(R.drawable.ic_notification_icon)
            Notification {
                // A missing title or body is shown as an empty string.
                contentTitle(rm.notification?.title ?: "")
                contentText(rm.notification?.body ?: "")
                contentIntent(pendingIntent)
                autoCancel(true)
                color(ContextCompat.getColor(this@ElretixPushService, R.color.colorPrimary))
                sound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                priority(NotificationCompat.PRIORITY_DEFAULT)
                // Big-picture style is added only when a bitmap was loaded or produced from the
                // error drawable.
                if (image != null) {
                    style {
                        bigPicture {
                            bigPicture(image)
                        }
                    }
                }
            }
            val notification = build()
            // A random id keeps each push as its own notification. If an id repeats, the earlier
            // notification is replaced.
            notificationManager.notify(Random().nextInt(), notification)
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        launch {
            // Any failure is swallowed, so a failed upload is not retried here.
            runCatching { mainAPiClient.updateFcmToken(newToken) }
        }
    }

    // Cancelling stops token uploads still pending; notifications are shown before onMessageReceived returns.
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        coroutineContext.cancel()
    }

    companion object {
        /**
         * The same string serves as both the channel's id and its visible name.
         */
        const val CHANNEL = "elretix"

        object PushTypes {
            const val BOOK = "Book"
            const val AUDIOBOOK = "Audiobook"
            const val SELECTION = "Selection"
            const val CATEGORY = "Category"
            const val SERIES = "Series"
            const val SUBSCRIPTION = "Subscription"
            const val GROUP = "Group"
        }

        /**
         * These keys are read from the push data and reused as the intent extra names, so the
         * activity looks up the same keys.
         */
        object PushData {
            const val ID = "id"
            const val TYPE = "type"
        }
    }
}
