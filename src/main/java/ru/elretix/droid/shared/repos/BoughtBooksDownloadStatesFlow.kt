/*
 * Wraps an upstream flow of download maps so that each collection routes its values through a new
 * BoughtBooksDownloadStatesCollector, which emits per-book states to the caller's collector.
 */
package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps downloads to the download states of books
 */
internal class BoughtBooksDownloadStatesFlow(
        private val upstream: Flow<HashMap<String, Download>?>,
        private val repository: BooksRepository
) : Flow<List<BooksRepository.DownloadStateWithBook>> {

    override suspend fun collect(collector: FlowCollector<List<BooksRepository.DownloadStateWithBook>>) {
        // Nothing runs until collect is called, and the call suspends until upstream completes.
        return upstream.collect(BoughtBooksDownloadStatesCollector(collector, repository))
    }
}
