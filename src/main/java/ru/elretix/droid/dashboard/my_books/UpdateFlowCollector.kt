/*
 * Turns any emission, whatever its value, even null, into a plain update message for the feature.
 */
package ru.elretix.droid.dashboard.my_books

import kotlinx.coroutines.flow.FlowCollector

class UpdateFlowCollector(private val collector: FlowCollector<MyBooksFeature.Msg>) : FlowCollector<Any?>{
    override suspend fun emit(value: Any?) {
        collector.emit(MyBooksFeature.Msg.Update)
    }
}
