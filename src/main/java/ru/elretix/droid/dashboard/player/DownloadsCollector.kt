/*
 * Re-emits each collected map as a DownloadsUpdated message to the wrapped collector, treating it
 * as String keys mapped to exoplayer Download objects.
 */
package ru.elretix.droid.dashboard.player

import java.util.HashMap

import kotlinx.coroutines.flow.FlowCollector

class DownloadsCollector(private val collector: FlowCollector<PlayerFeature.Msg>) :
    FlowCollector<HashMap<*, *>> {

    override suspend fun emit(value: HashMap<*, *>) {
        collector.emit(PlayerFeature.Msg.DownloadsUpdated(value as HashMap<String, com.google.android.exoplayer2.offline.Download>))
    }
}
