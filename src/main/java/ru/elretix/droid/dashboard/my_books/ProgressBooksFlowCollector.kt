package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector

class ProgressBooksFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<List<BookItem>>{
    /**
     * Every list, including an empty one, is forwarded as SetProgressBooks.
     */
    override suspend fun emit(value: List<BookItem>) {
        collector.emit(MyBooksFeature.Msg.SetProgressBooks(books = value))
    }
}
