/*
 * Turns each recommended-books paginator state into a feature message, so paging updates reach the
 * feature through its message flow.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.ui.base.elm.Paginator

class PagingStateFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<Paginator.State<BookItemNetwork>>{
    override suspend fun emit(value: Paginator.State<BookItemNetwork>) {
        // Every state is forwarded unfiltered.
        collector.emit(MyBooksFeature.Msg.SetRecommendedBooksPagingState(pagingState = value))
    }
}
