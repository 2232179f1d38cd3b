/*
 * Adapts a flow of book download-state lists into the feature's message flow, one message per
 * emitted list.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.repos.BooksRepository

class DownloadStateFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<List<BooksRepository.DownloadStateWithBook>>{
    override suspend fun emit(value: List<BooksRepository.DownloadStateWithBook>) {
        // Empty lists are forwarded too.
        collector.emit(MyBooksFeature.Msg.SetBooksDownloadState(states = value))
    }
}
