package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download

private object DownloadsToStatesMapper : (HashMap<String, Download>) -> List<Int> {
    /**
     * Result order follows HashMap iteration order, not insertion order.
     */
    override fun invoke(downloads: HashMap<String, Download>): List<Int> = downloads.values.map { it.state }
}

/**
 * Selects what decides whether a book's download state must be worked out again: the states of all
 * downloads.
 */
internal fun downloadsSelector(): (HashMap<String, Download>) -> List<Int> = DownloadsToStatesMapper
