package ru.elretix.droid.shared.system.download

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.gson.Gson
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch
import ru.elretix.droid.shared.entity.ChapterPresentation

/**
 * Keeps a map of ExoPlayer downloads keyed by request id, which is the chapter URL. It seeds the
 * map from the download index and updates it from manager callbacks and polling. Every change is
 * published as a copied map through the flow. Downloads are started and removed by sending
 * commands to DownloadMediaService.
 */
class DownloadTracker(
    downloadManager: DownloadManager,
    private val context: Context,
    private val gson: Gson
) : CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on each access, so each launch from this scope gets
     * its own parent job on the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()

    init {
        downloadManager.addListener(
            DownloadManagerListener()
        )
    }

    /**
     * With no replay and no buffer, collectors only see maps emitted after they subscribe, and
     * emit waits for current collectors.
     */
    private val _downloadsFlow = MutableSharedFlow<HashMap<String, Download>>()
    private val downloadIndex = downloadManager.downloadIndex
    /**
     * Starts from whatever the persisted index holds when the tracker is built.
     */
    private val downloads = loadDownloads()

    /**
     * The copy is taken under the lock, so later listener writes never change a map that has
     * already been emitted.
     */
    private fun snapshot(): HashMap<String, Download> = synchronized(downloads) { HashMap(downloads) }

    // Only passes on maps whose download progress moved to another 5% step
    val downloadsFlow: Flow<HashMap<String, Download>>
        get() = _downloadsFlow.distinctUntilChangedBy {
            // Each download is reduced to its 5% step, for example 12.4% gives 2, 14.9% gives 2
            // and 15.0% gives 3. A change in any step, or in the number of downloads, lets the map
            // through.
            try {
                it.values.map { download ->
                    (download.percentDownloaded / 5).toInt()
                }
            } catch (ignore: Throwable) {
                // A failed key becomes null, so two failures in a row count as unchanged.
                null
            }
        }

    /**
     * Reads every stored download from the index and keys it by request id. Any failure while
     * reading yields an empty map rather than throwing.
     */
    fun loadDownloads(): HashMap<String, Download> {
        return try {
            hashMapOf<String, Download>().apply {
                downloadIndex.getDownloads().use { cursor ->
                    while (cursor.moveToNext()) {
                        val elem = cursor.download
                        val mediaMetadata = elem.request.toMediaItem().mediaMetadata
                        put(elem.request.id, elem)
                    }
                }
            }
        } catch (ignore: Throwable) {
            hashMapOf()
        }
    }

    fun download(chapters: List<ChapterPresentation.Chapter>) {
        // Each chapter runs in its own coroutine, and runCatching swallows its failure, so one bad
        // chapter does not stop the others.
        chapters.forEach { chapter ->
            launch {
                runCatching {
                    download(chapter)
                }
            }
        }
    }

    /**
     * Resumes with true once the helper's prepare call returns without throwing, and with an
     * exception when the error listener fires.
     */
    suspend fun download(chapterPresentation: ChapterPresentation.Chapter): Boolean = suspendCoroutine { continuation ->
        download(chapterPresentation,
            onErrorListener = { continuation.resumeWithException(Throwable()) },
            onSuccess = { continuation.resume(true) }
        )
    }

    fun download(
        chapter: ChapterPresentation.Chapter,
        onErrorListener: () -> Unit,
        onSuccess: () -> Unit = {},
    ) {
        // The URL doubles as the download request id, and it is the key removed on failure and
        // checked in delete.
        val url = chapter.url
        runCatching {
            DownloadHelper.forMediaItem(
                context,
                MediaItem.Builder().setUri(Uri.parse(url)).build()
            ).prepare(object : DownloadHelper.Callback {
                override fun onPrepared(helper: DownloadHelper) {
                    // The label joins part name and title, so part "Part 2" and title "Intro" give
                    // "Part 2: Intro". The label and the ids are serialized with gson into the
                    // request's custom data.
                    val jsonData = DownloadJsonData.run {
                        DownloadJsonData(
                            "${chapter.partName}: ${chapter.title}",
                            chapter.bookId,
                            chapter.partId,
                            chapter.id
                        ).toByteArray(
                        gson
                    ) }
                    val downloadRequest = helper.getDownloadRequest(url, jsonData)
                    // Passing true starts the download service in the foreground.
                    DownloadService.sendAddDownload(
                        context,
                        DownloadMediaService::class.java,
                        downloadRequest,
                        true
                    )
                    // The helper is released only after the request has been handed to the
                    // service.
                    helper.release()
                }

                // Preparation errors arrive asynchronously and reach only the error listener; the
                // map is left untouched.
                override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                    e.printStackTrace()
                    onErrorListener.invoke()
                }
            })
        }.onFailure {
            // Only failures thrown while setting up prepare reach here, and they drop any entry
            // for this URL.
            synchronized(downloads) { downloads.remove(url) }
            onErrorListener.invoke()
        }.onSuccess {
            onSuccess()
        }
    }

    fun delete(url: String) {
        // Checks a fresh read of the index, not the in-memory map, so removal is only requested
        // for stored downloads.
        if (loadDownloads().containsKey(url)) {
            DownloadService.sendRemoveDownload(
                context,
                DownloadMediaService::class.java,
                url,
                false
            )
        }
    }

    /**
     * Same as the overload above, but it sends the command through the caller's context.
     */
    fun delete(url: String, context: Context) {
        if (loadDownloads().containsKey(url)) {
            DownloadService.sendRemoveDownload(
                context,
                DownloadMediaService::class.java,
                url,
                false
            )
        }
    }

    private inner class DownloadManagerListener : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            synchronized(downloads) { downloads[download.request.id] = download }
            val changed = snapshot()
            launch {
                _downloadsFlow.emit(changed)
            }
            // The listener is only called on state changes, so while a download runs the index is
            // polled every 100 ms to publish progress. Polling stops once the index reports a
            // state other than downloading or no longer holds the download.
            if (download.state == Download.STATE_DOWNLOADING) {
                launch {
                    var downloadLocal: Download = download
                    do {
                        delay(100)
                        // Stops polling if the download has left the index.
                        val d = downloadIndex.getDownload(download.request.id) ?: break
                        downloadLocal = d
                        synchronized(downloads) { downloads[download.request.id] = d }
                        _downloadsFlow.emit(snapshot())
                    } while (downloadLocal.state == Download.STATE_DOWNLOADING)
                }
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            // Collectors receive a map without the removed entry.
            synchronized(downloads) { downloads.remove(download.request.id) }
            val changed = snapshot()
            launch {
                _downloadsFlow.emit(changed)
            }
        }
    }
}
