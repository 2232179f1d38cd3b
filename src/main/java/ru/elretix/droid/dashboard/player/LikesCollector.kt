/*
 * Wraps each collected FavoriteBookDTO in a LikesChanged message and forwards it to the wrapped
 * message collector, so emit suspends until that collector's emit returns.
 */
package ru.elretix.droid.dashboard.player

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.entity.FavoriteBookDTO

class LikesCollector (private val collector: FlowCollector<PlayerFeature.Msg>) :
    FlowCollector<FavoriteBookDTO> {

    override suspend fun emit(value: FavoriteBookDTO) {
        collector.emit(PlayerFeature.Msg.LikesChanged(value))
    }
}
