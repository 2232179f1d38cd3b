/*
 * Emits a single DownloadState.Empty to the given collector when invoked, without reading any
 * download data.
 */
package ru.elretix.droid.shared.repos

import kotlinx.coroutines.flow.FlowCollector

class EmptyDownloadStateEmitter {

    suspend operator fun invoke(collector: FlowCollector<BooksRepository.DownloadState>) {
        collector.emit(BooksRepository.DownloadState.Empty)
    }
}
