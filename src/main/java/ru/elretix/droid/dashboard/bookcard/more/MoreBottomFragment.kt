/*
 * Shows a bottom sheet of actions for one book: save or unsave, share, open the reader search,
 * open the author page or pages, download chapters and delete downloaded ones. The fixed book
 * details come from the arguments that create writes from Data. MoreFeature is built from the id,
 * type and canObserveDownloading; its state drives the download area in renderState, and its news
 * messages are shown in handleNews. Saving goes through a Listener found among the parent
 * fragments or the activity, and navigation goes through the injected Router and Screens.
 */
package ru.elretix.droid.dashboard.bookcard.more

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Router
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.AuthorsBottomFragment
import ru.elretix.droid.dashboard.databinding.FragmentMoreBottomBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Screens
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.setIndeterminateState
import ru.elretix.droid.shared.utils.shareBook
import ru.elretix.droid.shared.utils.delegates.viewBinding

class MoreBottomFragment :
    ElmBottomFragment<MoreFeature.State, MoreFeature.News>(), AuthorsBottomFragment.Listener {

    // Walks up the parent fragments looking for a Listener, then falls back to the activity
    private val listener: Listener by ExtractorDelegate {
        // The search starts at the immediate parent, so this fragment itself is never taken as its
        // own listener.
        var current: Any? = it.parentFragment
        // If no ancestor matches, current ends as null and the activity is tried next; if neither
        // implements Listener, the delegate throws IllegalStateException.
        while (current !is Listener && current != null) {
            if (current is Fragment) {
                current = current.parentFragment
            } else break
        }
        (current ?: if (it.activity is Listener) it.activity else
            throw IllegalStateException("Can't find suitable ${Listener::class.java.simpleName} for $it")) as Listener
    }

    /**
     * Each value is read from the bundle under the key that create writes it with, so these types
     * mirror the fields of Data.
     */
    private val bookId by argument<Int>(ARG_ID)
    private val type by argument<Constants.TargetType>(ARG_TYPE)
    private val imageUrl by argument<String>(ARG_IMAGE)
    private val title by argument<String>(ARG_TITLE)
    /**
     * This may be null; it decides whether the reader button shows and is passed unchanged to
     * screens.search.
     */
    private val readers by argument<String?>(ARG_READERS)
    private val authors by argument<List<IdName>>(ARG_AUTHORS)
    private val isFavorite by argument<Boolean>(ARG_IS_FAVORITE)
    private val canObserveDownloading by argument<Boolean>(
        ARG_CAN_OBSERVE_DOWNLOADING
    )

    private val analysisEventsController: AnalysisEventsController by inject()

    /**
     * It is built lazily, on first use, with the book id, type and canObserveDownloading in that
     * order.
     */
    override val viewModelFeature: MoreFeature by lazy {
        getViewModel {
            parametersOf(bookId, type, canObserveDownloading)
        }
    }

    private val router: Router by inject()
    private val screens: Screens by inject()

    private val viewBinding by viewBinding(FragmentMoreBottomBinding::bind)

    override val fullscreen = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewBinding) {
            ivImage.load(imageUrl)
            tvBookName.text = title
            // The default separator is used, so authors A and B give "A, B" and an empty list
            // gives empty text.
            tvAuthor.text = authors.joinToString { it.name }
            // The icon and label reflect the isFavorite value captured when the sheet was created;
            // the sheet closes on click, so they are never refreshed here.
            btnSave.icon = ContextCompat.getDrawable(
                requireContext(),
                if (isFavorite) R.drawable.ic_heart_filled else R.drawable.ic_heart
            )
            btnSave.text = getString(if (isFavorite) R.string.remove_from_favorites else R.string.save)

            btnClose.setOnClickListener {
                dismiss()
            }
            btnSave.setOnClickListener {
                // The listener does the actual save toggle, and the sheet closes right away
                // without waiting for a result.
                listener.onChangeSavedStateClick(bookId, type)
                dismiss()
            }
            btnShare.setOnClickListener {
                // Audiobooks log shareButtonClick; every other type logs shareTextBookClick.
                if (type == Constants.TargetType.Audiobook) {
                    analysisEventsController.shareButtonClick()
                } else {
                    analysisEventsController.shareTextBookClick()
                }

                val activity = requireActivity()
                shareBook(activity, type, title)
                dismiss()
            }
            btnToReader.setOnClickListener {
                analysisEventsController.readerClick()
                // This button only shows when readers is non-blank, so the search receives a real
                // query.
                router.navigateTo(screens.search(readers))
                // When this sheet sits inside another bottom sheet, that parent is also closed, so
                // both disappear before the search screen is used; any error from that dismiss is
                // ignored.
                try {
                    (parentFragment as? BottomSheetDialogFragment)?.dismissAllowingStateLoss()
                } catch (t: Throwable) {
                }
                dismiss()
            }
            btnToAuthor.setOnClickListener {
                onAuthorsClick()
                dismiss()
            }
            // Unlike the other buttons, this one does not dismiss the sheet; it first asks for
            // confirmation.
            btnDeleteDownloaded.setOnClickListener {
                onDeleteAll()
            }

            // Each navigation button is hidden when it has no data to act on.
            btnToAuthor.isVisible = authors.isNotEmpty()
            btnToReader.isVisible = !readers.isNullOrBlank()

            //Будем считать, что у книги всегда есть как минимум один автор, если в списке больше одного, значит их несколько
            btnToAuthor.text =
                getString(if (authors.size <= 1) R.string.to_author_page else R.string.to_authors_page)
            btnToReader.text = getString(R.string.to_reader_page)
        }
    }

    /**
     * Only the positive answer sends DeleteDownloaded to the feature; the negative answer just
     * closes the dialog.
     */
    private fun onDeleteAll() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_all_chapters_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(MoreFeature.Msg.DeleteDownloaded)
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    /**
     * Called by AuthorsBottomFragment when an author is picked, and directly by onAuthorsClick
     * when there is a single author.
     */
    override fun onAuthorClick(author: IdName) {
        router.navigateTo(screens.author(author.id))
    }

    override val layoutRes = R.layout.fragment_more_bottom

    override fun renderState(state: MoreFeature.State) {
        with(viewBinding) {
            // The loading bar and the enabled state of the download button are updated on every
            // state; the rest of the download area is set inside ifChanged for downloadState.
            pbBookLoading.isVisible = state.isBookLoading
            btnDownload.isEnabled = !state.isDownloadLoading

            diffState(state) {

                // The delete button shows for any state except NONE and Empty, for example
                // Downloading, Pending or Downloaded.
                ifChanged(MoreFeature.State::downloadState) { ds ->
                    btnDeleteDownloaded.isVisible = ds !in arrayOf(
                        BooksRepository.DownloadState.NONE,
                        BooksRepository.DownloadState.Empty
                    )

                    with(ivStop) {
                        // A partial Downloaded state, such as 40 percent, shows the download icon;
                        // every other state, including 100 percent, shows the stop icon.
                        setImageResource(
                            if (ds is BooksRepository.DownloadState.Downloaded && ds.commonPercent != 100) {
                                R.drawable.ic_download_small
                            } else {
                                R.drawable.ic_sample_stop_small
                            }
                        )
                    }

                    // The listener is set again with the latest ds. Download is sent for Empty or
                    // for a partial Downloaded state, while full Downloaded, Downloading, Pending
                    // and NONE do nothing on click.
                    btnDownload.setOnClickListener {
                        when {
                            ds is BooksRepository.DownloadState.Downloaded -> {
                                if (ds.commonPercent != 100) {
                                    viewModelFeature.accept(MoreFeature.Msg.Download)
                                }
                            }

                            ds == BooksRepository.DownloadState.Empty -> {
                                viewModelFeature.accept(MoreFeature.Msg.Download)
                            }
                            else -> {}
                        }
                    }

                    // While the download request itself is loading, the label and indeterminate
                    // progress take priority over ds, and flDownload keeps its previous
                    // visibility.
                    if (state.isDownloadLoading) {
                        btnDownload.text = getString(R.string.download_all)
                        groupProgress.isVisible = true
                        progress.setIndeterminateState(true)
                        ivDownloadIcon.isVisible = false
                    } else {
                        when (ds) {
                            is BooksRepository.DownloadState.Downloading -> {
                                flDownload.isVisible = true
                                btnDownload.text = getString(R.string.downloading)
                                ivDownloadIcon.isVisible = false
                                progress.setIndeterminateState(false)
                                // The percent goes straight into the progress bar; for example, 40
                                // percent downloaded sets progress to 40.
                                progress.progress = ds.commonPercent
                                groupProgress.isVisible = true
                            }
                            is BooksRepository.DownloadState.Downloaded -> {
                                // A complete download hides the whole download block.
                                if (ds.commonPercent == 100) {
                                    flDownload.isVisible = false
                                } else {
                                    flDownload.isVisible = true
                                    btnDownload.text = getString(R.string.download_other_chapter)
                                    ivDownloadIcon.isVisible = false
                                    progress.setIndeterminateState(false)
                                    progress.progress = ds.commonPercent
                                    groupProgress.isVisible = true
                                }
                            }
                            BooksRepository.DownloadState.Empty -> {
                                flDownload.isVisible = true
                                groupProgress.isVisible = false
                                ivDownloadIcon.isVisible = true
                                btnDownload.text = getString(R.string.download_all)
                            }
                            BooksRepository.DownloadState.NONE -> {
                                flDownload.isVisible = false
                            }
                            BooksRepository.DownloadState.Pending -> {
                                flDownload.isVisible = true
                                btnDownload.text = getString(R.string.in_queue)
                                ivDownloadIcon.isVisible = false
                                // Pending shows an indeterminate bar even though a progress value
                                // is also assigned.
                                progress.setIndeterminateState(true)
                                progress.progress = ds.commonPercent
                                groupProgress.isVisible = true
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    override fun handleNews(news: MoreFeature.News) {
        when (news) {
            is MoreFeature.News.Message -> showMessage(news.message)
        }
    }

    /**
     * The order is to close any enclosing bottom sheet, log the analytics event for the type, then
     * open the picker or the single author.
     */
    private fun onAuthorsClick() {
        try {
            (parentFragment as? BottomSheetDialogFragment)?.dismissAllowingStateLoss()
        } catch (t: Throwable) {
        }

        if (type == Constants.TargetType.Audiobook) {
            analysisEventsController.authorClick()
        } else {
            analysisEventsController.textBookAuthorClick()
        }

        when {
            // With more than one author, the picker is added to parentFragmentManager rather than
            // to this sheet, because this sheet is dismissed right after this call.
            authors.size > 1 ->
                AuthorsBottomFragment.create(imageUrl, title, authors)
                    .show(parentFragmentManager, null)
            else -> authors.firstOrNull()?.let { onAuthorClick(it) }
        }
    }

    /**
     * Implemented by an enclosing fragment or by the host activity, and located by the listener
     * delegate above.
     */
    interface Listener {

        fun onChangeSavedStateClick(id: Int, type: Constants.TargetType)
    }

    companion object {

        private const val ARG_AUTHORS = "arg_authors"
        private const val ARG_READERS = "arg_readers"
        private const val ARG_IS_FAVORITE = "arg_is_favorite"
        private const val ARG_TYPE = "arg_type"
        private const val ARG_IMAGE = "arg_image"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_ID = "arg_id"
        private const val ARG_IS_ACTIONABLE = "arg_is_available"
        private const val ARG_CAN_OBSERVE_DOWNLOADING = "arg_can_observe_downloading"

        /**
         * Builds the sheet and packs the fields of Data into its arguments bundle under the keys
         * above.
         */
        fun create(data: Data)
                : MoreBottomFragment =
            MoreBottomFragment().apply {
                arguments = bundleOf(
                    ARG_ID to data.id,
                    ARG_TYPE to data.type,
                    ARG_CAN_OBSERVE_DOWNLOADING to data.canObserveDownloading,
                    ARG_IMAGE to data.imageUrl,
                    ARG_TITLE to data.title,
                    ARG_IS_FAVORITE to data.isFavorite,
                    ARG_READERS to data.readers,
                    ARG_AUTHORS to data.authors,
                    ARG_IS_ACTIONABLE to data.canObserveDownloading
                )
            }
    }

    /**
     * Holds everything the sheet shows; authors and readers decide which navigation buttons
     * appear, and canObserveDownloading is passed on to the view model.
     */
    data class Data(
        val id: Int,
        val type: Constants.TargetType,
        val imageUrl: String,
        val title: String,
        val authors: List<IdName>,
        val authorsCount: Int,
        val readers: String?,
        val isFavorite: Boolean,
        val canObserveDownloading: Boolean,
    )
}
