/*
 * Builds a Koin module that wires ExoPlayer offline downloads around one shared on-disk
 * SimpleCache under filesDir/audio_cache. The DownloadManager writes fetched HTTP data into that
 * cache, and the CacheDataSource factory reads from it, falling back to HTTP on a miss. All
 * objects are created eagerly when downloadModule runs, and each single only hands back the same
 * instance.
 */
package ru.elretix.droid.dashboard.player.service.download

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.elretix.droid.shared.system.download.DownloadTracker
import java.io.File
import java.util.concurrent.Executor

/**
 * Each call creates a new SimpleCache on the same folder, so this should run once per process.
 */
fun downloadModule(context: Context) = module {

    // Database Provider
    val databaseProvider = ExoDatabaseProvider(context)

    // Cache
    // Используем simpleCache для сохранения скачанных файлов
    val downloadCache = SimpleCache(
        File(context.filesDir, "audio_cache"),
        NoOpCacheEvictor(), // Не удалять старые файлы
        databaseProvider
    )

    // Http Data Source
    val httpDataSourceFactory = DefaultHttpDataSource.Factory()

    // Download Manager
    val downloadExecutor = Executor { command -> command.run() } // Выполняет задачу в вызывающем потоке
    // The download limit is set right after construction, before any download is started through
    // the tracker.
    val downloadManager = DownloadManager(
        context,
        databaseProvider,
        downloadCache,
        httpDataSourceFactory,
        downloadExecutor
    )

    // Максимум параллельных скачиваний
    downloadManager.maxParallelDownloads = 3

    // Cache Data Source Factory
    val cacheDataSourceFactory = CacheDataSource.Factory()
        .setCache(downloadCache)
        .setUpstreamDataSourceFactory(httpDataSourceFactory)

    // The tracker shares the exact manager exposed below; its third argument is resolved from
    // Koin.
    single { DownloadTracker(downloadManager, androidContext(), get()) }
    single { downloadManager }
    single { cacheDataSourceFactory }
    single { DownloadNotificationHelper(context, "download_channel") }
}
