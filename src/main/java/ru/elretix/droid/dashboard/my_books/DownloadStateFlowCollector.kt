package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector

class DownloadStateFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<List<DownloadState>>{
    /**
     * The whole list is forwarded per emission, with nothing filtered or merged.
     */
    override suspend fun emit(value: List<DownloadState>) {
        collector.emit(MyBooksFeature.Msg.SetBooksDownloadState(state = value))
    }
}
