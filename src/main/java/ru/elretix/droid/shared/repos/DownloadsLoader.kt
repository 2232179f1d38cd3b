/*
 * Loads the current downloads map from the repository's download tracker and emits it once to the
 * given collector.
 */
package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download

import kotlinx.coroutines.flow.FlowCollector

class DownloadsLoader(private val repository: BooksRepository) {
    suspend operator fun invoke(collector: FlowCollector<HashMap<String, Download>>) {
        val downloads = repository.downloadTracker.loadDownloads()
        collector.emit(downloads)
    }
}
