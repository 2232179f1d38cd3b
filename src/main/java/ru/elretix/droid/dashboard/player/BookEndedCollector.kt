/*
 * Turns each Boolean it collects into a SetIsBookEnded message and forwards it to the wrapped
 * message collector.
 */
package ru.elretix.droid.dashboard.player

import kotlinx.coroutines.flow.FlowCollector

class BookEndedCollector(private val collector: FlowCollector<PlayerFeature.Msg>) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        collector.emit(PlayerFeature.Msg.SetIsBookEnded(value))
    }
}
