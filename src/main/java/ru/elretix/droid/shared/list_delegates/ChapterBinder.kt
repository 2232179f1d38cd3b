/*
 * Renders one chapter row. The selected flag switches the background, text colour, icons, pause
 * tint and progress colours between a highlighted and a normal palette. The download state decides
 * which one of the download button, progress frame and downloaded mark is visible. Row taps,
 * download taps and delete taps go to the constructor callbacks: the download callback gets the
 * whole chapter, and the delete callback gets only the chapter's url.
 */
package ru.elretix.droid.shared.list_delegates

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.rerekt.rekukler.HolderBinder

import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemChapterBinding
import ru.elretix.droid.shared.entity.ChapterDownloadState
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.utils.setIndeterminateState

internal class ChapterBinder(
    private val viewBinder: HolderBinder<ChapterPresentation.Chapter, ItemChapterBinding>,
    private val onClick: (ChapterPresentation.Chapter) -> Unit,
    private val onDownloadClick: (ChapterPresentation.Chapter) -> Unit,
    private val onDeleteDownloadClick: (String) -> Unit
) : (ItemChapterBinding, ChapterPresentation.Chapter) -> Unit {
    override fun invoke(binding: ItemChapterBinding, chapter: ChapterPresentation.Chapter) {
        with(binding) {
            // A new ChapterClickListener holding the chapter passed to this call is set on every
            // bind.
            viewBinder.setOnClickListener(ChapterClickListener(onClick, chapter))

            // Selected rows get colorPrimary behind white text and active icons; unselected rows
            // are transparent with lightGray text.
            flChapter.setBackgroundColor(
                ContextCompat.getColor(
                    viewBinder.itemView.context,
                    if (chapter.isSelected) R.color.colorPrimary else R.color.transparent
                )
            )
            tvName.setTextColor(
                ContextCompat.getColor(
                    viewBinder.itemView.context,
                    if (chapter.isSelected) R.color.white else R.color.lightGray
                )
            )
            btnDownloaded.setImageResource(
                if (chapter.isSelected) R.drawable.ic_downloaded_active else R.drawable.ic_downloaded
            )
            btnDownload.setImageResource(
                if (chapter.isSelected) R.drawable.ic_download_chapter_active else R.drawable.ic_download_chapter
            )
            ivPause.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    viewBinder.itemView.context,
                    if (chapter.isSelected) R.color.white else R.color.colorPrimary
                )
            )
            progress.apply {
                setIndicatorColor(
                    ContextCompat.getColor(
                        viewBinder.itemView.context,
                        if (chapter.isSelected) R.color.white else R.color.colorPrimary
                    )
                )
                setTrackColor(
                    ContextCompat.getColor(
                        viewBinder.itemView.context,
                        if (chapter.isSelected) R.color.white50 else R.color.colorInactive
                    )
                )
            }
            divider.isGone = chapter.isSelected
            tvName.text = chapter.title
            tvDuration.text = chapter.duration
            // True for any state outside COMPLETED, FAILED, NONE and STOPPED, such as DOWNLOADING;
            // for COMPLETED it is false, which is handled separately below.
            val isDownloadGoingOrSuccess = chapter.downloadState !in listOf(
                ChapterDownloadState.COMPLETED, ChapterDownloadState.FAILED, ChapterDownloadState.NONE,
                ChapterDownloadState.STOPPED
            )
            // The indeterminate flag is passed as true whenever the state is not DOWNLOADING, the
            // only state here that carries progressPresent.
            progress.setIndeterminateState(chapter.downloadState !is ChapterDownloadState.DOWNLOADING)
            flProgress.isVisible = isDownloadGoingOrSuccess
            if (chapter.downloadState is ChapterDownloadState.DOWNLOADING) {
                progress.progress = chapter.downloadState.progressPresent
            }
            val downloadSuccess = chapter.downloadState == ChapterDownloadState.COMPLETED
            btnDownloaded.isVisible = downloadSuccess
            // Worked cases: NONE or FAILED leave both flags false, so only the download button
            // shows; DOWNLOADING shows only the progress frame; COMPLETED shows only the
            // downloaded mark.
            btnDownload.isVisible = !(isDownloadGoingOrSuccess || downloadSuccess)
            btnDownload.setOnClickListener { onDownloadClick(chapter) }
            // Tapping the progress indicator and tapping the downloaded mark both call the delete
            // callback with the chapter url.
            progress.setOnClickListener {
                onDeleteDownloadClick(chapter.url)
            }
            btnDownloaded.setOnClickListener {
                onDeleteDownloadClick(chapter.url)
            }
        }
    }
}
