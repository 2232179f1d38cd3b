/*
 * Turns each downloads map from the wrapped flow into one aggregate download state for a book's
 * chapters, emitting exactly one state per upstream map. The repository gives each chapter URL a
 * per-chapter state from the map. These states are then folded into Pending, Empty, Downloading or
 * Downloaded, where the percentage counts completed chapters.
 */
package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ru.elretix.droid.shared.entity.ChapterDownloadState

class ChapterDownloadStatesFlow(
    private val flow: Flow<HashMap<String, Download>>,
    private val chaptersUrls: List<String>,
    private val repository: BooksRepository
) : Flow<BooksRepository.DownloadState> {

    override suspend fun collect(collector: FlowCollector<BooksRepository.DownloadState>) {
        flow.collect(object : FlowCollector<HashMap<String, Download>> {

            override suspend fun emit(value: HashMap<String, Download>) {
                // Per-chapter states, in chaptersUrls order, looked up against the current map
                // only.
                val downloading = chaptersUrls.map { repository.getChapterDownloadState(value, it) }
                val completedCount = downloading.count { it == ChapterDownloadState.COMPLETED }
                // Only completed chapters count toward the percentage, so 3 completed out of 4
                // gives 75.
                val percent = (completedCount.toFloat() / chaptersUrls.size * 100).toInt()
                val hasDownloading = downloading.any { it is ChapterDownloadState.DOWNLOADING }
                // With no chapter URLs, all is vacuously true, so an empty list yields Pending.
                val hasPending = downloading.all {
                    it is ChapterDownloadState.QUEUED ||
                    it is ChapterDownloadState.STOPPED ||
                    it is ChapterDownloadState.RESTARTING
                }
                val readyToRemove = downloading.any { it == ChapterDownloadState.REMOVING }
                // Pending wins when every chapter is waiting or any chapter is being removed
                val state = when {
                    hasPending || readyToRemove ->
                        BooksRepository.DownloadState.Pending

                    // If no chapter has completed, the result is Downloading(0) while any chapter
                    // is in progress, and Empty otherwise.
                    percent == 0 ->
                        if (hasDownloading) BooksRepository.DownloadState.Downloading(percent)
                        else                BooksRepository.DownloadState.Empty

                    else ->
                        if (hasDownloading) BooksRepository.DownloadState.Downloading(percent)
                        else                BooksRepository.DownloadState.Downloaded(percent)
                }
                collector.emit(state)
            }
        })
    }
}
