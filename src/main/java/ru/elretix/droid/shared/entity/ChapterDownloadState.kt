/*
 * Closed set of chapter download states; only DOWNLOADING carries data, a progress number.
 */
package ru.elretix.droid.shared.entity

sealed class ChapterDownloadState {
    object QUEUED : ChapterDownloadState()
    object STOPPED : ChapterDownloadState()
    data class DOWNLOADING(val progressPresent: Int) : ChapterDownloadState()
    object COMPLETED : ChapterDownloadState()
    object FAILED : ChapterDownloadState()
    object REMOVING : ChapterDownloadState()
    object RESTARTING : ChapterDownloadState()
    /**
     * NONE is the default downloadState of a Chapter.
     */
    object NONE : ChapterDownloadState()
}
