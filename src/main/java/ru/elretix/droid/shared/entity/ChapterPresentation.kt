/*
 * A chapter list holds two kinds of entries, a Chapter or a Part, and a Part refers to its
 * chapters by id.
 */
package ru.elretix.droid.shared.entity

sealed class ChapterPresentation {
    data class Chapter(
        val id: Int,
        val bookId: Int,
        val partId: Int,
        val partName: String,
        val title: String,
        val duration: String,
        val durationSeconds: Long,
        val url: String,
        val html: String?,
        val isSelected: Boolean = false,
        val downloadState: ChapterDownloadState = ChapterDownloadState.NONE
    ) : ChapterPresentation() {
        /**
         * Both fields must match, so partId 2, id 5 matches bookmark part 2, chapter 5 but not
         * part 3, chapter 5.
         */
        fun isBookChapter(bookmarkPresentation: BookmarkPresentation): Boolean {
            return partId == bookmarkPresentation.part && id == bookmarkPresentation.chapter
        }
    }

    data class Part(val id: Int, val title: String, val chaptersIds: List<Int>) : ChapterPresentation()
}
