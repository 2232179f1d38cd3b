/*
 * Lets a flow of playing metadata be collected straight into a collector of player messages,
 * forwarding every value one for one.
 */
package ru.elretix.droid.dashboard.player

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.player.PlayerFeature.Msg
import ru.elretix.droid.shared.entity.PlayingMetadata

/**
 * Maps playing metadata to [Msg.SetBookData] messages.
 * */
internal class PlayerFeatureSpecialMapCollector(
    private val collector: FlowCollector<Msg>
) : FlowCollector<PlayingMetadata> {

    override suspend fun emit(value: PlayingMetadata) {
        // Suspends until the wrapped collector accepts the message, so the upstream flow waits on
        // it.
        collector.emit(Msg.SetBookData(value))
    }

}
