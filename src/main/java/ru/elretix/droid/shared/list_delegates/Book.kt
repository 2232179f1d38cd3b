package ru.elretix.droid.shared.list_delegates

import android.graphics.Color
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.rerekt.rekukler.HolderBinder
import com.rerekt.rekukler.ViewBinder
import com.rerekt.rekukler.viewBinder

import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.R
import ru.elretix.droid.shared.databinding.ItemBookBinding
import ru.elretix.droid.shared.databinding.ItemBookProgressBinding
import ru.elretix.droid.shared.databinding.ItemBookWithBackgroundBinding
import ru.elretix.droid.shared.databinding.ItemChapterBinding
import ru.elretix.droid.shared.databinding.ItemChapterTitleBinding
import ru.elretix.droid.shared.databinding.ItemSmallBookBinding
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookItemWithState
import ru.elretix.droid.shared.entity.BookProgressPresentation
import ru.elretix.droid.shared.entity.ChapterPresentation
import ru.elretix.droid.shared.repos.BooksRepository.DownloadState
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.setIndeterminateState

import kotlin.math.roundToInt

/**
 * areItemsSame also compares price and isLiked, so a change in either counts as a different item
 * and the row is rebound.
 */
fun book(onBookClicked: (BookItemNetwork) -> Unit,
         onActionClicked: (BookItemNetwork) -> Unit,
         onLikeClicked: (Int, TargetType) -> Unit,
         onMoreClick: (BookItemNetwork) -> Unit,
         withPadding: Boolean = false)= viewBinder<BookItemNetwork, ItemBookBinding>(
    R.layout.item_book, areItemsSame = {old, new -> old.bookId == new.bookId && old.price == new.price && old.isLiked == new.isLiked},
    binder = ItemBookBinding::bind
) {
    bindView { item ->
        itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // Set on every bind, because a reused holder may have had the other margin.
            val padding = itemView.resources.getDimension(R.dimen.padding_default).toInt()
            marginEnd = if (withPadding) padding else 0
        }

        bindBook(item, this@viewBinder, onBookClicked, onActionClicked, onLikeClicked, onMoreClick)
    }
}


fun bookWithDownloadState(
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit,
    onDownloadClick: (Int) -> Unit,
    onDeleteDownloadClick: (Int) -> Unit
): ViewBinder<BookItemWithState, ItemBookBinding> = viewBinder(
    R.layout.item_book, areItemsSame = {old, new -> old.bookId == new.bookId && old.price == new.price && old.isLiked == new.isLiked},
    binder = ItemBookBinding::bind
) {
    bindView { item ->
        bindBook(item.bookItemNetwork, this@viewBinder, onBookClicked, onActionClicked, onLikeClicked, onMoreClick)

        initDownloadState(item.bookId, item.state, onDownloadClick, onDeleteDownloadClick)
    }
}

private fun ItemBookBinding.initDownloadState(
    bookId: Int,
    state: DownloadState,
    onDownloadClick: (Int) -> Unit,
    onDeleteDownloadClick: (Int) -> Unit
) {
    btnDownload.setOnClickListener { onDownloadClick(bookId) }
    btnDownloaded.setOnClickListener { onDeleteDownloadClick(bookId) }

    // A Downloaded state below 100 percent gets the download icon. Every other state, including a
    // full download, gets the stop icon.
    ivPause.setImageResource(
        if (state is DownloadState.Downloaded && state.commonPercent != 100) R.drawable.ic_download_small
        else R.drawable.ic_sample_stop_small
    )
    btnDownload.isVisible = state is DownloadState.Empty
    // Only a complete download (exactly 100 percent) shows btnDownloaded. A partial one shows the
    // progress frame instead.
    btnDownloaded.isVisible = state is DownloadState.Downloaded && state.commonPercent == 100

    // Branch order matters: a partial Downloaded state (under 100 percent) must be caught before
    // the general Downloaded branch. A Downloaded state at 100 percent or more reaches the third
    // branch, which sets the progress but keeps it hidden.
    val showProgress: Boolean = when {
        state is DownloadState.Downloaded && state.commonPercent < 100 -> {
            progress.setIndeterminateState(false)
            progress.progress = state.commonPercent
            true
        }
        state is DownloadState.Downloading -> {
            progress.setIndeterminateState(false)
            progress.progress = state.commonPercent
            true
        }
        state is DownloadState.Downloaded -> {
            progress.setIndeterminateState(false)
            progress.progress = state.commonPercent
            false
        }
        // Pending has no percentage, so the bar turns indeterminate and its value is left as it
        // was.
        state is DownloadState.Pending -> {
            progress.setIndeterminateState(true)
            true
        }
        state is DownloadState.Empty -> {
            // Do nothing
            false
        }
        state is DownloadState.NONE -> {
            false
        }
        else -> false
    }

    flProgress.isVisible = showProgress
    ivPause.isVisible = showProgress

    // Downloading and Pending go to onDeleteDownloadClick. Every other state, including a partial
    // Downloaded, goes to onDownloadClick.
    flProgress.setOnClickListener {
        when (state) {
            is DownloadState.Downloading,
            is DownloadState.Pending -> onDeleteDownloadClick(bookId)
            else -> onDownloadClick(bookId)
        }
    }
}

/**
 * The row rebinds when either the id or the progress value changes.
 */
fun bookProgress(onBookClicked: (Int, TargetType) -> Unit) = viewBinder<BookProgressPresentation, ItemBookProgressBinding>(
    R.layout.item_book_progress, areItemsSame = {old, new -> old.bookProgressId == new.bookProgressId && old.progress == new.progress},
    binder = ItemBookProgressBinding::bind
) {
    bindView { item ->
        ivBook.load(item.book.imageUrl)
        tvTitle.text = item.book.title
        // Authors with a null name add an empty entry, e.g. ["A", null] joins to "A, ".
        tvAuthorName.text = item.book.authors.joinToString { it.name ?: "" }
        tvBookmarksCount.text = itemView.resources.getQuantityString(R.plurals.bookmarks, item.book.bookmarkCount, item.book.bookmarkCount)
        // Turns the fraction into a percentage, e.g. 0.456 becomes 45.6 and rounds to 46.
        // roundToInt throws on NaN.
        progress.progress = item.progress.times(100).roundToInt()

        tvProgressText.text = if (item.book.type == TargetType.Book) {
            // Remaining pages serve as both the plural quantity and the format argument, e.g. 120
            // - 30 = 90. The result is negative if currentPage exceeds totalPages.
            itemView.resources.getQuantityString(R.plurals.pages_short, item.totalPages - item.currentPage, item.totalPages - item.currentPage)
        } else {
            // Remaining time is passed in whole seconds.
            getFormatedTime((item.totalTime - item.currentTime).inSeconds.toLong())
        }
        itemView.setOnClickListener {
            onBookClicked(item.book.bookId, item.book.type)
        }
    }
}

fun bookWithBackground(
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit
) = viewBinder<BookItemNetwork, ItemBookWithBackgroundBinding>(
    R.layout.item_book_with_background, ItemBookWithBackgroundBinding::bind
) {
    bindView { item ->
        btnMore.setOnClickListener {
            onMoreClick(item)
        }

        btnLike.setOnClickListener {
            onLikeClicked(item.bookId, item.type)
        }

        itemContainer.setOnClickListener {
            onBookClicked(item)
        }

        btnButton.setOnClickListener {
            onActionClicked(item)
        }

        ivFirst.load(item.imageUrl)
        tvAuthor.text = item.authors.joinToString { it.name ?: "" }
        tvTitle.text = item.title
        tvDuration.isVisible = item.type == TargetType.Book
        // The creation time, then the duration label, then a trailing space. It is only shown for
        // TargetType.BOOK.
        tvDuration.text = "${item.creationTime} ${itemView.context.getString(R.string.duration)} "
        btnLike.setImageResource(if (item.isLiked) R.drawable.ic_heart_active else R.drawable.ic_like_big)

        btnButton.text = item.priceText(itemView.context)

        // Without a background color, the action, like and more buttons are disabled and
        // llContainer is hidden.
        if(item.background.isNullOrEmpty()) {
            btnButton.isEnabled = false
            btnLike.isEnabled = false
            btnMore.isEnabled = false
        } else {
            btnButton.isEnabled = true
            btnLike.isEnabled = true
            btnMore.isEnabled = true
        }

        llContainer.isVisible = !item.background.isNullOrEmpty()

        if (!item.background.isNullOrEmpty()) {
            // Color.parseColor throws IllegalArgumentException for any string it cannot parse as a
            // color.
            flBackground.setBackgroundColor(Color.parseColor(item.background))
        } else {
            flBackground.setBackgroundColor(Color.TRANSPARENT)
        }

        if(!item.darkTitle.isNullOrEmpty()) {
            // darkTitle is parsed as a color. Without one, the title falls back to Color.BLUE.
            tvTitle.setTextColor(Color.parseColor(item.darkTitle))
        } else {
            tvTitle.setTextColor(Color.BLUE)
        }
    }
}

/**
 * Shared by book and bookWithDownloadState. holderContext is only used to reach the item view's
 * context for priceText.
 */
private fun ItemBookBinding.bindBook(
    book: BookItemNetwork,
    holderContext: HolderBinder<*, *>,
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit
) {
    // Reset on every bind, because holders are reused across items.
    flDownload.isVisible = false

    btnMore.setOnClickListener {
        onMoreClick(book)
    }

    ivBook.load(book.imageUrl)
    tvAuthorName.text = book.authors.joinToString { it.name ?: "" }
    tvBookName.text = book.title
    tvRating.text = book.rating.toString()
    tvNovelty.isVisible = book.isNew
    tvDiscount.isVisible = book.isWithDiscount
    tvText.isVisible = book.hasText
    tvAudio.isVisible = book.hasAudio
    // Visibility and text both come from ratingText, so the row hides when ratingText is null or
    // blank.
    tvRating.isVisible = !book.ratingText.isNullOrBlank()
    tvRating.text = book.ratingText
    tvButton.text = book.priceText(holderContext.itemView.context)

    tvButton.setOnClickListener {
        onActionClicked(book)
    }

    root.setOnClickListener { onBookClicked(book) }
    root.setOnClickListener { onBookClicked(book) }

    btnLike.setImageResource(if (book.isLiked) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive)
    btnLike.setOnClickListener { onLikeClicked(book.bookId, book.type) }
}

fun smallBook(
    onClick: (Int, String, TargetType) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit
) = viewBinder<BookItemNetwork, ItemSmallBookBinding>(
    R.layout.item_small_book, areItemsSame = { old, new -> old.bookId == new.bookId && old.isLiked == new.isLiked },
    binder = ItemSmallBookBinding::bind
) {
    bindView { item ->
        ivBook.load(item.imageUrl)
        tvAuthor.text = item.authors.joinToString { it.name ?: "" }
        tvTitle.text = item.title
        btnLike.setImageResource(if (item.isLiked) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive)

        container.setOnClickListener {
            // The type is passed both as its enum name and as the value itself.
            onClick(item.bookId, item.type.name, item.type)
        }

        btnLike.setOnClickListener {
            onLikeClicked(item.bookId, item.type)
        }
    }
}

/**
 * The chapter id is a String, so delete gets the id while download gets the whole chapter.
 */
fun chapter(
    onClick: (ChapterPresentation.Chapter) -> Unit,
    onDownloadClick: (ChapterPresentation.Chapter) -> Unit,
    onDeleteDownloadClick: (String) -> Unit
) = viewBinder<ChapterPresentation.Chapter, ItemChapterBinding>(
    R.layout.item_chapter, areItemsSame = { old, new -> old.chapterId == new.chapterId },
    binder = ItemChapterBinding::bind
) {
    bindView { item ->
        tvTitle.text = item.title
        tvDuration.text = item.durationString
        itemView.setOnClickListener {
            onClick(item)
        }
        btnDownload.setOnClickListener {
            onDownloadClick(item)
        }

        btnDownloaded.setOnClickListener {
            onDeleteDownloadClick(item.chapterId)
        }

        ivPause.setImageResource(
            if (item.downloadState is DownloadState.Downloaded && item.downloadState.commonPercent != 100) R.drawable.ic_download_small
            else R.drawable.ic_sample_stop_small
        )


        btnDownload.isVisible = item.downloadState is DownloadState.Empty
        btnDownloaded.isVisible = item.downloadState is DownloadState.Downloaded && item.downloadState.commonPercent == 100

        // Same branch order as initDownloadState: a partial Downloaded must come before the
        // general Downloaded check, or its progress would be hidden.
        val showProgress: Boolean = when {
            item.downloadState is DownloadState.Downloaded && item.downloadState.commonPercent < 100 -> {
                progress.setIndeterminateState(false)
                progress.progress = item.downloadState.commonPercent
                true
            }
            item.downloadState is DownloadState.Downloading -> {
                progress.setIndeterminateState(false)
                progress.progress = item.downloadState.commonPercent
                true
            }
            item.downloadState is DownloadState.Downloaded -> {
                progress.setIndeterminateState(false)
                progress.progress = item.downloadState.commonPercent
                false
            }
            item.downloadState is DownloadState.Pending -> {
                progress.setIndeterminateState(true)
                true
            }
            item.downloadState is DownloadState.Empty -> {
                // Do nothing
                false
            }
            item.downloadState is DownloadState.NONE -> {
                false
            }
            else -> false
        }

        flProgress.isVisible = showProgress
        ivPause.isVisible = showProgress

        // Downloading and Pending go to onDeleteDownloadClick with the chapter id. Any other state
        // passes the whole chapter to onDownloadClick.
        flProgress.setOnClickListener {
            when (item.downloadState) {
                is DownloadState.Downloading,
                is DownloadState.Pending -> onDeleteDownloadClick(item.chapterId)
                else -> onDownloadClick(item)
            }
        }
    }
}

fun chapterTitle() = viewBinder<ChapterPresentation.Part, ItemChapterTitleBinding>(
    R.layout.item_chapter_title, ItemChapterTitleBinding::bind
) {
    bindView { item ->
        tvTitle.text = item.title
    }
}
