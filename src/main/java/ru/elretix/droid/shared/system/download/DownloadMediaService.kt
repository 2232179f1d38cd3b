/*
 * A foreground download service whose manager, notification helper and Gson come from Koin. While
 * downloads run, it shows one progress notification for all of them. A listener attached when the
 * manager is handed over reacts to completed and failed downloads and posts a notification for
 * each, titled from the request's JSON payload. Those notifications are built in coroutines on the
 * main thread, and the scope is cancelled when the service is destroyed.
 */
package ru.elretix.droid.shared.system.download

import android.app.Notification
import android.content.Context

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

import ru.elretix.droid.shared.R

/**
 * The arguments are the foreground notification id, a 1000 ms progress update interval, the
 * channel id, the channel name resource and 0 for the channel description resource.
 */
class DownloadMediaService :
	DownloadService(
		FOREGROUND_NOTIFICATION_ID,
		1000L,
		"download_channel",
		R.string.exo_download_notification_channel_name,
		0
	), CoroutineScope {
	/**
	 * With SupervisorJob, one failing notification coroutine does not cancel the others.
	 */
	override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

	private val downloadsManager: DownloadManager by inject()
	private val downloadNotificationHelper: DownloadNotificationHelper by inject()
	private val gson: Gson by inject()

	/**
	 * Registers the terminal-state listener on the shared manager before returning it to the
	 * service.
	 */
	override fun getDownloadManager(): DownloadManager {
		downloadsManager.addListener(TerminalStateNotificationHelper(
			applicationContext, downloadNotificationHelper
		))
		return downloadsManager
	}

	/**
	 * The platform scheduler uses this job id to restart downloads once their requirements are
	 * met.
	 */
	override fun getScheduler(): PlatformScheduler {
		// 12 is the scheduler job id
		return PlatformScheduler(this, 12)
	}

	/**
	 * Has no content intent and no message, and covers every download in the list.
	 */
	override fun getForegroundNotification(downloads: List<Download>): Notification {
		return downloadNotificationHelper.buildProgressNotification(
			applicationContext,
			R.drawable.ic_baseline_download_24,
			null, null, downloads
		)
	}

	/**
	 * The scope is cancelled first, so queued notification coroutines do not run after teardown.
	 */
	override fun onDestroy() {
		cancel()
		super.onDestroy()
	}

	inner class TerminalStateNotificationHelper(
		val context: Context,
		val notificationHelper: DownloadNotificationHelper
	) : DownloadManager.Listener {
		override fun onDownloadChanged(
			downloadManager: DownloadManager,
			download: Download,
			finalException: Exception?
		) {
			launch {
				// The title is null whenever the payload fails to parse or lacks a title, and the
				// notification is still shown without it.
				val title = runCatching {
					DownloadJsonData.create(gson, download.request.data)
						.title
				}.getOrNull()
				val notification: Notification = when (download.state) {
					Download.STATE_COMPLETED -> notificationHelper.buildDownloadCompletedNotification(
						applicationContext,
						R.drawable.ic_baseline_download_24,
						null, title
					)
					Download.STATE_FAILED -> {
						// Removing a failed download clears its record and data from the manager.
						downloadsManager.removeDownload(download.request.id)
						notificationHelper.buildDownloadFailedNotification(
							applicationContext,
							R.drawable.ic_baseline_download_24,
							null, title
						)
					}
					else -> return@launch
				}
				// Each request id hashes to its own notification slot, so a later state for the
				// same download replaces the earlier notification.
				NotificationUtil.setNotification(
					context,
					download.request.id.hashCode(),
					notification
				)
			}
		}
	}

	companion object {
		private const val FOREGROUND_NOTIFICATION_ID = 1
	}
}
