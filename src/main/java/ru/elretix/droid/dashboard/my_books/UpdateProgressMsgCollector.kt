/*
 * Ignores each emitted value, whatever its type, and sends UpdateProgressBooks to the wrapped
 * collector.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.my_books.MyBooksFeature.Msg

class UpdateProgressMsgCollector(
    private val collector: FlowCollector<Msg>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(Msg.UpdateProgressBooks)
    }
}
