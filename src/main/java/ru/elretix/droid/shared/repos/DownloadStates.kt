package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.single

/**
 * Selects what decides whether the bought books' download states must be worked out again.
 */
internal val downloadStatesSelector: (HashMap<String, Download>) -> List<Int>? = BoughtBooksDownloadStatesMapper

/**
 * Maps all downloads to the download state of each bought book, as [BoughtBooksDownloadStatesFlow] does.
 */
internal fun downloadStatesMapped(
    repository: BooksRepository
): suspend (HashMap<String, Download>) -> List<BooksRepository.DownloadStateWithBook> = { downloads ->
    BoughtBooksDownloadStatesFlow(flowOf(downloads), repository).single()
}

/**
 * Maps all downloads to the download state of the book with these chapters, as
 * [ChapterDownloadStatesFlow] does.
 */
internal fun downloadsMapped(
    chaptersUrls: List<String>,
    repository: BooksRepository
): suspend (HashMap<String, Download>) -> BooksRepository.DownloadState = { downloads ->
    ChapterDownloadStatesFlow(flowOf(downloads), chaptersUrls, repository).single()
}

/**
 * The state a book shows before its downloads are read, as [EmptyDownloadStateEmitter] emits it.
 */
internal fun downloadsInitial(): BooksRepository.DownloadState = BooksRepository.DownloadState.Empty

/**
 * Lets a mapping be passed where a suspending one is expected.
 */
internal fun <T, R> (suspend (T) -> R).asSuspending(): suspend (T) -> R = this
