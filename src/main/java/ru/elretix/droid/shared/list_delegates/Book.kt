/*
 * Builds list item delegates that bind books, reading progress, chapters and chapter part titles
 * to their layouts. Each factory takes click callbacks and returns a ViewBinder whose bind step
 * fills the layout binding for one item and attaches listeners that call those callbacks. The
 * plain and download-aware book cards share the item_book layout, and the plain card fills it
 * through bindBook. initDownloadState turns a DownloadState into the visibility and progress of
 * the download controls on that layout.
 */
package ru.elretix.droid.shared.list_delegates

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

/**
 * Two items count as the same only when bookId, price and isLiked all match, so a change in price
 * or like state makes the list treat the row as a different item.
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
            // getDimension returns a float in pixels, and toInt truncates it.
            val padding = itemView.resources.getDimension(R.dimen.padding_default).toInt()
            // The else branch writes 0 explicitly, which overrides any end margin the layout
            // itself declares.
            marginEnd = if (withPadding) padding else 0
        }

        // The holder is passed so that bindBook can reach itemView.context for the price text.
        bindBook(item, this@viewBinder, onBookClicked, onActionClicked, onLikeClicked, onMoreClick)
    }
}


/**
 * Uses the same item_book layout as book, but for BookItemWithState items. All binding work,
 * including the two download callbacks, goes to BookWithDownloadStateBinder.
 */
fun bookWithDownloadState(
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit,
    onDownloadClick: (Int) -> Unit,
    onDeleteDownloadClick: (Int) -> Unit
): ViewBinder<BookItemWithState, ItemBookBinding> = ViewBinder(
    R.layout.item_book, BookWithDownloadStateBind, BookWithDownloadStateMatcher, BookWithDownloadStateSameBook,
    BookWithDownloadStateContentEquality
) {
    bindView(
        BookWithDownloadStateBinder(
            this, onBookClicked, onActionClicked, onLikeClicked, onMoreClick, onDownloadClick, onDeleteDownloadClick
        )
    )
}

/**
 * Rebinds both button listeners and the progress listener on every call, so they always capture
 * the current bookId and state.
 */
internal fun ItemBookBinding.initDownloadState(
    bookId: Int,
    state: DownloadState,
    onDownloadClick: (Int) -> Unit,
    onDeleteDownloadClick: (Int) -> Unit
) {
    btnDownload.setOnClickListener { onDownloadClick(bookId) }
    btnDownloaded.setOnClickListener { onDeleteDownloadClick(bookId) }

    // The download icon appears only for Downloaded below 100 percent. For example, Downloaded at
    // 40 gets ic_download_small, while Downloading and Pending get the stop icon.
    ivPause.setImageResource(
        if (state is DownloadState.Downloaded && state.commonPercent != 100) R.drawable.ic_download_small
        else R.drawable.ic_sample_stop_small
    )
    btnDownload.isVisible = state is DownloadState.Empty
    // Downloaded at 40 shows neither button; the progress frame below covers that case.
    btnDownloaded.isVisible = state is DownloadState.Downloaded && state.commonPercent == 100

    // Order matters here. The first branch takes Downloaded below 100, so the later Downloaded
    // branch only sees 100 or more, and that branch hides the progress frame.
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
            // The progress value is still written even though the frame will be hidden.
            progress.progress = state.commonPercent
            false
        }
        // Pending carries no percentage here, so the bar is switched to indeterminate.
        state is DownloadState.Pending -> {
            progress.setIndeterminateState(true)
            true
        }
        state is DownloadState.Empty -> {
            // Do nothing
            false
        }
        // NONE and any other state hide the progress frame and the pause icon.
        state is DownloadState.NONE -> {
            false
        }
        else -> false
    }

    flProgress.isVisible = showProgress
    // ivPause shares visibility with the progress frame, so the icon chosen above only shows while
    // progress is shown.
    ivPause.isVisible = showProgress

    flProgress.setOnClickListener {
        // For Downloading or Pending, a tap on the progress area calls the delete callback.
        // Otherwise, as with Downloaded below 100, it calls the download callback.
        when (state) {
            is DownloadState.Downloading,
            is DownloadState.Pending -> onDeleteDownloadClick(bookId)
            else -> onDownloadClick(bookId)
        }
    }
}

/**
 * Maps a BookProgressPresentation to item_book_progress, and BookProgressViewBinder receives the
 * click callback.
 */
fun bookProgress(onBookClicked: (Int, TargetType) -> Unit) = ViewBinder<BookProgressPresentation, ItemBookProgressBinding>(
    R.layout.item_book_progress, ItemBookProgressBinder, BookProgressMatcher, BookProgressIdEquality,
    BookProgressContentEquality
) {
    bindView(BookProgressViewBinder(this, onBookClicked))
}

/**
 * Same four callbacks as book, but uses the item_book_with_background layout and its own binder
 * objects.
 */
fun bookWithBackground(
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit
) = ViewBinder<BookItemNetwork, ItemBookWithBackgroundBinding>(
    R.layout.item_book_with_background, ItemBookWithBackgroundBinder, BookWithBackgroundMatcher,
    BookWithBackgroundItemEquality, BookWithBackgroundContentEquality
) {
    bindView(BookWithBackgroundViewBinder(this, onBookClicked, onActionClicked, onLikeClicked, onMoreClick))
}

/**
 * Hides flDownload first, so a caller that wants the download area must make it visible after
 * calling this.
 */
internal fun ItemBookBinding.bindBook(
    book: BookItemNetwork,
    holderContext: HolderBinder<*, *>,
    onBookClicked: (BookItemNetwork) -> Unit,
    onActionClicked: (BookItemNetwork) -> Unit,
    onLikeClicked: (Int, TargetType) -> Unit,
    onMoreClick: (BookItemNetwork) -> Unit
) {
    flDownload.isVisible = false

    btnMore.setOnClickListener {
        onMoreClick(book)
    }

    ivBook.load(book.imageUrl)
    // Authors are joined with the default ", " separator, and a null name becomes an empty entry.
    // For example, ["A", null] gives "A, ".
    tvAuthorName.text = book.authors.joinToString { it.name ?: "" }
    tvBookName.text = book.title
    tvRating.text = book.rating.toString()
    tvNovelty.isVisible = book.isNew
    tvDiscount.isVisible = book.isWithDiscount()
    tvText.isVisible = book.hasText
    tvAudio.isVisible = book.hasAudio
    // The rating is shown only when ratingText has non-blank content.
    tvRating.isVisible = !book.ratingText.isNullOrBlank()
    tvRating.text = book.ratingText
    // priceText needs a Context, which is taken from the holder's itemView.
    tvButton.text = book.priceText(holderContext.itemView.context)

    tvButton.setOnClickListener {
        onActionClicked(book)
    }

    root.setOnClickListener { onBookClicked(book) }
    root.setOnClickListener { onBookClicked(book) }

    btnLike.setImageResource(if (book.isLiked) R.drawable.ic_heart_active else R.drawable.ic_heart_inactive)
    btnLike.setOnClickListener { onLikeClicked(book.bookId, book.type) }
}

/**
 * Rows count as the same only when both bookId and isLiked match. The click passes the type's enum
 * name as a string along with the type itself.
 */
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
            onClick(item.bookId, item.type.name, item.type)
        }

        btnLike.setOnClickListener {
            onLikeClicked(item.bookId, item.type)
        }
    }
}

/**
 * Delete gets the chapter's url while download gets the whole chapter.
 */
fun chapter(
    onClick: (ChapterPresentation.Chapter) -> Unit,
    onDownloadClick: (ChapterPresentation.Chapter) -> Unit,
    onDeleteDownloadClick: (String) -> Unit
) = ViewBinder<ChapterPresentation.Chapter, ItemChapterBinding>(
    R.layout.item_chapter, ChapterBind, ChapterIsChapter, ChapterSameId, ChapterSameContent
) {
    // ChapterBinder receives all three callbacks along with the holder.
    bindView(ChapterBinder(this, onClick, onDownloadClick, onDeleteDownloadClick))
}

/**
 * Part rows only show a title and attach no listeners.
 */
fun chapterTitle() = viewBinder<ChapterPresentation.Part, ItemChapterTitleBinding>(
    R.layout.item_chapter_title, ItemChapterTitleBinding::bind
) {
    bindView { item ->
        tvTitle.text = item.title
    }
}
