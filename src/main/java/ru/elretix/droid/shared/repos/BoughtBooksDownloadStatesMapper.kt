/*
 * Reduces a download map to its download state codes in HashMap iteration order, or null if
 * reading them throws.
 */
package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download

/**
 * Map books downloads to only state
 */
internal object BoughtBooksDownloadStatesMapper : (HashMap<String, Download>) -> List<Int>? {

    override fun invoke(data: HashMap<String, Download>): List<Int>? {
        return runCatching {
            data.values.map { it.state }
        }.getOrNull()
    }
}
