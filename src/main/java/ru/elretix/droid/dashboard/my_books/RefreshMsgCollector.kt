/*
 * Forwards every Unit emitted into it to the wrapped collector as a Refresh message.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Msg

class RefreshMsgCollector(
    private val collector: FlowCollector<Msg>
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        collector.emit(Msg.Refresh)
    }
}
