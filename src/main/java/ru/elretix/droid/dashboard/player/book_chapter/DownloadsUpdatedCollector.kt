/*
 * Adapts an untyped flow to the screen's Msg flow: each value is cast to a map of download keys to
 * ExoPlayer downloads and sent on as Msg.DownloadsUpdated.
 */
package ru.elretix.droid.dashboard.player.book_chapter

import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.dashboard.player.book_chapter.BookContentFeature.Msg

class DownloadsUpdatedCollector(private val collector: FlowCollector<Msg>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(Msg.DownloadsUpdated(value as HashMap<String, com.google.android.exoplayer2.offline.Download>))
    }
}
