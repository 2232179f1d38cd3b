/*
 * Wraps each emitted list of book progress entries in a feature message and forwards it to the
 * wrapped collector.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.entity.BookProgressPresentation

class ProgressBooksFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<List<BookProgressPresentation>>{
    override suspend fun emit(value: List<BookProgressPresentation>) {
        collector.emit(MyBooksFeature.Msg.SetProgressBooks(books = value))
    }
}
