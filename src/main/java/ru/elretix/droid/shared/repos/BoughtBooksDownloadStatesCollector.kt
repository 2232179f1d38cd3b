/*
 * Turns each map of ExoPlayer downloads received from upstream into one list of per-book download
 * states and emits it to downstream. For every download it parses the request data as JSON to get
 * a book id, loads that book's chapters through repository.chaptersDao, asks
 * repository.getChapterDownloadState for the state of each chapter URL in the same map, and folds
 * those states into a single BooksRepository.DownloadState. Every upstream value yields exactly
 * one downstream emission.
 */
package ru.elretix.droid.shared.repos

import com.google.android.exoplayer2.offline.Download
import kotlinx.coroutines.flow.FlowCollector
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.ChapterDownloadState
import ru.elretix.droid.shared.system.download.DownloadJsonData

/**
 * Collector for [BoughtBooksDownloadStatesFlow]
 */
internal class BoughtBooksDownloadStatesCollector(
        private val downstream: FlowCollector<List<BooksRepository.DownloadStateWithBook>>,
        private val repository: BooksRepository
) : FlowCollector<HashMap<String, Download>?> {

    override suspend fun emit(value: HashMap<String, Download>?) {
        val result = ArrayList<BooksRepository.DownloadStateWithBook>()
        // a failure stops the loop, the states collected so far are still emitted
        runCatching {
            // A null map throws here and is caught by the outer runCatching, so downstream then
            // receives an empty list.
            val downloads = value!!
            val processedBookIds = HashSet<Any?>()
            for (download in downloads) {
                // skip downloads with unreadable json
                val data = runCatching {
                    DownloadJsonData.create(
                            repository.gson,
                            download.value.request.data
                    )
                }.getOrNull() ?: continue

                // find chapters for download data
                val bookId = data.bookId
                // processedBookIds lives only for this emit, so the per-book check applies within
                // one map, not across emissions.
                if (!processedBookIds.add(bookId)) continue
                // A book with no chapters row is skipped, later downloads are still handled.
                val item = repository.chaptersDao.getByBookId(bookId) ?: continue

                // Chapters are nested in groups; flattening gives every chapter URL of the book,
                // and each URL is then looked up in the same downloads map.
                val chaptersUrls = item.chapters
                        .flatMap { it.chapters }
                        .map { it.url }

                // One entry is added per book, further downloads of the same book are skipped.
                val chaptersDownloadStates = chaptersUrls
                        .map { url -> repository.getChapterDownloadState(downloads, url) }

                val allDownloadedChaptersCount =
                        chaptersDownloadStates.count { it == ChapterDownloadState.COMPLETED }
                // For example, 3 of 4 chapters completed gives 0.75 * 100 = 75; truncation by
                // toInt turns 2 of 3 into 66.
                val downloadProgressInPercent =
                        ((allDownloadedChaptersCount.toFloat() / chaptersUrls.size.toFloat()) * 100).toInt()

                // check states of any chapters to check if book download in progress
                val isDownloadInProgress =
                        chaptersDownloadStates.any { it is ChapterDownloadState.DOWNLOADING }

                // check if all states of chapters is pending (queued)
                val isPendingState: Boolean =
                        chaptersDownloadStates.all {
                            (it is ChapterDownloadState.QUEUED) ||
                                    (it is ChapterDownloadState.STOPPED) ||
                                    (it is ChapterDownloadState.RESTARTING)
                        }

                // check if any state is removing
                val isRemovingState: Boolean =
                        chaptersDownloadStates.any { it == ChapterDownloadState.REMOVING }

                // Pending is checked first. Otherwise any downloading chapter gives Downloading
                // with the current percent. With none downloading, 0% gives Empty, while, say, 2
                // of 5 completed gives Downloaded(40). A book with no chapter URLs ends up
                // Pending, because all on an empty list is true.
                val downloadState: BooksRepository.DownloadState =
                        if (isPendingState || isRemovingState) {
                            BooksRepository.DownloadState.Pending
                        } else {
                            if (downloadProgressInPercent == 0) {
                                if (isDownloadInProgress) {
                                    BooksRepository.DownloadState.Downloading(
                                            downloadProgressInPercent
                                    )
                                } else {
                                    BooksRepository.DownloadState.Empty
                                }
                            } else {
                                if (isDownloadInProgress) {
                                    BooksRepository.DownloadState.Downloading(
                                            downloadProgressInPercent
                                    )
                                } else {
                                    BooksRepository.DownloadState.Downloaded(
                                            downloadProgressInPercent
                                    )
                                }
                            }
                        }

                // The type is always Audiobook for entries built here.
                result.add(
                        BooksRepository.DownloadStateWithBook(
                                data.bookId,
                                type = Constants.TargetType.Audiobook,
                                state = downloadState
                        )
                )
            }
        }
        // This line runs even after a failure, so downstream always gets a list, possibly empty.
        downstream.emit(result)
    }

}
