/*
 * Turns each buffering flag it collects into a SetIsBuffering message, which is emitted to the
 * wrapped PlayerFeature message collector.
 */
package ru.elretix.droid.dashboard.player

import kotlinx.coroutines.flow.FlowCollector

class BufferingCollector(private val collector: FlowCollector<PlayerFeature.Msg>) :
    FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        collector.emit(PlayerFeature.Msg.SetIsBuffering(value))
    }
}
