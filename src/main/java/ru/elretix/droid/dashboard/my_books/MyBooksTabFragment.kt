/*
 * Shows a tab with a horizontal list of books in progress and a paginated vertical list of books
 * of the type picked with a row of chips. Every user action, such as a tap, chip change, swipe
 * refresh, like, download or delete, becomes a MyBooksFeature.Msg passed to
 * viewModelFeature.accept. Each new State comes back through renderState, which redraws both
 * lists, the chips and the loading, error and empty views. One-off String news is shown as a
 * message. Book taps log an analytics event, then navigate through the Cicerone router to the book
 * screen marked as opened from this tab.
 */
package ru.elretix.droid.dashboard.my_books

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.terrakok.cicerone.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.linearLayout
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentMyBooksBinding
import ru.elretix.droid.dashboard.my_books.filter.BookFilterDialogFragment
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookType
import ru.elretix.droid.shared.list_delegates.bookProgress
import ru.elretix.droid.shared.list_delegates.bookWithDownloadState
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.ui.base.tabs.ElmTabFragment
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyMediumHorizontalDecoration
import ru.elretix.droid.shared.utils.dividers.applyMediumVerticalDecoration
import ru.elretix.droid.shared.utils.scrollToTopIfItemInserted

/**
 * Implementing MoreBottomFragment.Listener lets the bottom sheet opened from a row's more button,
 * shown on childFragmentManager, report saved-state changes back through onChangeSavedStateClick.
 */
class MyBooksTabFragment :
    ElmTabFragment<MyBooksFeature.State, String>(R.layout.fragment_my_books),
    MoreBottomFragment.Listener {

    private val viewBinding: FragmentMyBooksBinding by viewBinding(FragmentMyBooksBinding::bind)

    private val router: Router by inject()
    private val analysisEventsController: AnalysisEventsController by inject()
    private val navigationTabsState: AppParentStateController by inject()
    internal val bookActionDelegate: BookActionDelegate by inject()

    override val viewModelFeature: MyBooksFeature by viewModel()

    /**
     * Its items are replaced as a whole from state.progressBooks on every renderState call.
     */
    private val progressBooksAdapter = MultiBindingAdapter(
        bookProgress(
            onBookClicked = ::onBookClick
        )
    )

    /**
     * Holds two binders, one for book rows with download state and one for the loading row.
     * Whatever type is selected, nextPageCallback always sends LoadNewRecommendedPage.
     */
    private val booksAdapter = PaginatorRecyclerAdapter(
        binders = arrayOf(
            bookWithDownloadState(
                onBookClicked = ::onBookClick,
                onActionClicked = { book ->
                    lifecycleScope.launch {
                        // Launched in lifecycleScope, so the action is cancelled if the fragment's
                        // lifecycle is destroyed before it finishes.
                        bookActionDelegate.invoke(book)
                    }
                },
                onLikeClicked = { bookId, type ->
                    viewModelFeature.accept(MyBooksFeature.Msg.OnLikeClick(bookId, type))
                },
                onMoreClick = { book ->
                    MoreBottomFragment
                        .create(book.toMoreData())
                        .show(childFragmentManager, null)
                },
                onDownloadClick = ::onDownloadClick,
                onDeleteDownloadClick = ::onDeleteDownloadClick,
            ),
            verticalLoading(),
        ),
        nextPageCallback = {
            viewModelFeature.accept(MyBooksFeature.Msg.LoadNewRecommendedPage)
        }
    )

    private fun onDownloadClick(bookId: Int) {
        viewModelFeature.accept(MyBooksFeature.Msg.OnDownloadClick(bookId))
    }

    /**
     * Deleting downloaded chapters needs confirmation. Only the positive button sends
     * DeleteDownload, and the negative button just dismisses the dialog.
     */
    private fun onDeleteDownloadClick(bookId: Int) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_all_chapters_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(MyBooksFeature.Msg.DeleteDownload(bookId))
            }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()

    }

    /**
     * Sends the same message as a row's like button, so saving from the bottom sheet and saving
     * from the list take one path.
     */
    override fun onChangeSavedStateClick(bookId: Int, type: Constants.TargetType) {
        viewModelFeature.accept(MyBooksFeature.Msg.OnLikeClick(bookId, type))
    }

    /**
     * This overload takes an id and type. Which overload a ::onBookClick reference resolves to
     * depends on the function type the binder parameter expects.
     */
    private fun onBookClick(bookId: Int, type: Constants.TargetType) {
        val title = getString(R.string.dashboard_item_my_books)
        analysisEventsController.bookClickPrepage(title)
        router.navigateTo(
            screens.book(
                id = bookId,
                isFromMyBooks = true,
                targetType = type
            )
        )
    }

    /**
     * Unlike the id-based overload, this one forwards startAction, which defaults to false, to the
     * book screen.
     */
    private fun onBookClick(book: BookItemNetwork, startAction: Boolean = false) {
        val title = getString(R.string.dashboard_item_my_books)
        analysisEventsController.bookClickPrepage(title)
        router.navigateTo(
            screens.book(
                id = book.bookId,
                startAction = startAction,
                isFromMyBooks = true,
                targetType = book.type
            )
        )
    }

    /**
     * Both recyclers get their adapters before the click listeners are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMainRecycler()
        initProgressBooksRecycler()
        setOnClickListeners()
    }

    private fun initProgressBooksRecycler() = with(viewBinding) {
        rvInProgress.configure(progressBooksAdapter) {
            linearLayout {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            applyMediumHorizontalDecoration()
        }
    }

    /**
     * With itemAnimator set to null, the list shows no change animations when renderState pushes a
     * new list on each state update.
     */
    private fun initMainRecycler() = with(viewBinding) {
        rvBooks.configure(booksAdapter) {
            applyMediumVerticalDecoration()
        }
        rvBooks.scrollToTopIfItemInserted()
        rvBooks.itemAnimator = null
    }

    /**
     * Each chip maps to one BookType, and the favorites chip also logs an analytics event. Swipe
     * refresh reloads both the main list and the progress list. The error text works as a retry
     * for the progress list only. Both add buttons switch to the showcase tab.
     */
    private fun setOnClickListeners() = with(viewBinding) {
        btnFilter.setOnClickListener {
            BookFilterDialogFragment().show(childFragmentManager, null)
        }
        chipBought.setOnClickListener { changeBookType(BookType.BOUGHT) }
        chipDownloaded.setOnClickListener { changeBookType(BookType.DOWNLOADED) }
        chipFavorites.setOnClickListener {
            analysisEventsController.favoritesClick()
            changeBookType(BookType.FAVORITE)
        }
        chipForYou.setOnClickListener { changeBookType(BookType.RECOMMENDED) }
        chipGiftedFromMe.setOnClickListener { changeBookType(BookType.GIFTED_BY_ME) }
        chipGiftedToMe.setOnClickListener { changeBookType(BookType.GIFTED_TO_ME) }
        srlBooks.setOnRefreshListener {
            viewModelFeature.accept(MyBooksFeature.Msg.Refresh)
            viewModelFeature.accept(MyBooksFeature.Msg.UpdateProgressBooks)
        }
        btnAdd.setOnClickListener { navigateToShowcase() }
        tvProgressError.setOnClickListener {
            viewModelFeature.accept(MyBooksFeature.Msg.UpdateProgressBooks)
        }
        btnAddOnProgress.setOnClickListener { navigateToShowcase() }
    }

    /**
     * On every resume the progress list and a silent refresh of the main list are requested, both
     * before super.onResume runs.
     */
    override fun onResume() {
        viewModelFeature.accept(MyBooksFeature.Msg.UpdateProgressBooks)
        viewModelFeature.accept(MyBooksFeature.Msg.SilentRefresh)
        super.onResume()
    }

    private fun navigateToShowcase() {
        navigationTabsState.selectTabById(R.id.dashboard_item_showcase)
    }

    /**
     * Clearing the adapter first keeps the old type's books from staying on screen until the next
     * renderState fills the list for the new type.
     */
    private fun changeBookType(bookType: BookType) {
        booksAdapter.setItems(listOf())
        viewModelFeature.accept(MyBooksFeature.Msg.OnSelectBookType(bookType))
    }

    /**
     * The filter button shows only for BOUGHT, and its text comes from the current filter's
     * titleResId. Swipe refresh is disabled while isLoading is true, so a pull cannot start during
     * a full load.
     */
    override fun renderState(state: MyBooksFeature.State) = with(viewBinding) {
        booksAdapter.updatePagingList(state.books, state.isNewRecommendedBooksLoading)
        progressBooksAdapter.setItems(state.progressBooks)
        renderSelectedBookType(state.selectedBooksType)
        btnFilter.isVisible = state.selectedBooksType == BookType.BOUGHT
        btnFilter.text = getString(state.booksFilter.titleResId)
        viewLoading.isVisible = state.isLoading
        llEmpty.isVisible = state.isEmpty
        srlBooks.isRefreshing = state.isRefreshing
        srlBooks.isEnabled = !state.isLoading
        tvProgressError.isVisible = state.isProgressBooksError
        llProgressBooksEmpty.isVisible = state.isProgressBooksEmpty
        pbProgressBooksLoading.isVisible = state.isProgressBooksLoading
    }

    /**
     * The selected chip is both checked and disabled, so tapping it again cannot resend
     * OnSelectBookType. For example, FAVORITE leaves chipFavorites checked and disabled and the
     * other five unchecked and enabled. The empty text is formatted into my_books_empty_text, so
     * GIFTED_TO_ME and GIFTED_BY_ME share empty_gifted. RECOMMENDED yields null, which sets
     * tvEmpty.text to null.
     */
    private fun renderSelectedBookType(bookType: BookType) = with(viewBinding) {
        chipBought.isChecked = bookType == BookType.BOUGHT
        chipBought.isEnabled = bookType != BookType.BOUGHT
        chipFavorites.isChecked = bookType == BookType.FAVORITE
        chipFavorites.isEnabled = bookType != BookType.FAVORITE
        chipForYou.isChecked = bookType == BookType.RECOMMENDED
        chipForYou.isEnabled = bookType != BookType.RECOMMENDED
        chipGiftedFromMe.isChecked = bookType == BookType.GIFTED_BY_ME
        chipGiftedFromMe.isEnabled = bookType != BookType.GIFTED_BY_ME
        chipGiftedToMe.isChecked = bookType == BookType.GIFTED_TO_ME
        chipGiftedToMe.isEnabled = bookType != BookType.GIFTED_TO_ME
        chipDownloaded.isChecked = bookType == BookType.DOWNLOADED
        chipDownloaded.isEnabled = bookType != BookType.DOWNLOADED
        // Recommended books have no empty-state text
        tvEmpty.text = when (bookType) {
            BookType.BOUGHT -> R.string.empty_bought
            BookType.DOWNLOADED -> R.string.empty_downloaded
            BookType.FAVORITE -> R.string.empty_favorites
            BookType.GIFTED_BY_ME, BookType.GIFTED_TO_ME -> R.string.empty_gifted
            BookType.RECOMMENDED -> null
        }?.let {
            getString(R.string.my_books_empty_text, getString(it))
        }
    }

    /**
     * News values are plain strings, passed unchanged to showMessage.
     */
    override fun handleNews(news: String) {
        showMessage(news)
    }
}
