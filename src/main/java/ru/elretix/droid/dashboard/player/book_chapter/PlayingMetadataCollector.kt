/*
 * Adapts an untyped flow to the screen's Msg flow: each value is cast to PlayingMetadata and
 * re-emitted as Msg.SetPlayingMetadata, so a null or other type makes emit throw.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Msg
import ru.elretix.droid.shared.entity.PlayingMetadata

class PlayingMetadataCollector(private val collector: FlowCollector<Msg>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(Msg.SetPlayingMetadata(value as PlayingMetadata))
    }
}
