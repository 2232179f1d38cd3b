/*
 * Runs full-text search over the open EPUB from a dismissible fragment. Query edits are debounced
 * and then sent as Search messages to the ReaderFeature view model shared through Koin. Each
 * rendered state refills the result list and the empty label. A SearchFailure news shows an error
 * and closes the fragment. Tapping a result passes its Locator to the nearest
 * LocatorSelectedListener, then closes.
 */
package ru.elretix.droid.reader.bottom.search

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.readium.r2.shared.publication.Locator
import ru.elretix.droid.reader.R
import ru.elretix.droid.reader.bottom.content.LocatorSelectedListener
import ru.elretix.droid.reader.databinding.FragmentEpubSearchBinding
import ru.elretix.droid.reader.fragment.ReaderFeature
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.list_delegates.epubLocator
import ru.elretix.droid.shared.list_delegates.epubTitle
import ru.elretix.droid.shared.ui.base.fragments.ElmBottomFragment
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.delegates.viewBinding
import kotlin.LazyThreadSafetyMode

class EpubSearchBottomFragment : ElmBottomFragment<ReaderFeature.State, ReaderFeature.News>() {
    override val layoutRes: Int = R.layout.fragment_epub_search
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read must come from a single thread.
     */
    override val viewModelFeature: ReaderFeature by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<ReaderFeature>()
    }
    /**
     * Parent Job of the pending search coroutines. Being a SupervisorJob, it stays active after
     * cancelChildren, so every new query can launch under it.
     */
    private val queryJob = SupervisorJob()

    // Nearest parent fragment implementing the listener, otherwise the host activity
    private val listener: LocatorSelectedListener by ExtractorDelegate { thisRef: Fragment ->
        var parent = thisRef.parentFragment
        // The loop stops at the first listener, or once the next ancestor up has no parent of its
        // own.
        while (parent !is LocatorSelectedListener) {
            parent = parent?.parentFragment
            if (parent?.parentFragment == null) break
        }
        if (parent is LocatorSelectedListener) {
            parent
        } else {
            // If no ancestor matches, the activity is tried; if it does not match either, the
            // first use of listener throws.
            thisRef.activity as? LocatorSelectedListener
                ?: throw IllegalStateException("Can't find suitable LocatorSelectedListener for $thisRef")
        }
    }
    private val viewBinding by viewBinding(FragmentEpubSearchBinding::bind)

    /**
     * Clicking an epubLocator row calls onLocatorClick.
     */
    private val searchAdapter = MultiBindingAdapter(
        epubLocator(this@EpubSearchBottomFragment::onLocatorClick),
        epubTitle()
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSearchView()
        initRecycler()
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        with(viewBinding) {
            btnClose.setOnClickListener {
                dismiss()
            }
        }
    }

    private fun initRecycler() {
        viewBinding.rvSearchResults.configure(searchAdapter) {
            dividerItemDecoration(12.getDp())
        }
    }

    private fun initSearchView() {
        // Debounce: every change cancels the pending send, so only a query left unchanged for
        // SEARCH_DELAY reaches the feature. Typing "a" then "b" quickly sends only "ab".
        viewBinding.svEpub.setOnQueryChangedListener { query ->
            queryJob.cancelChildren()
            // Passing queryJob as the context makes it the coroutine's parent, which is why
            // cancelChildren above reaches it.
            lifecycleScope.launch(queryJob) {
                delay(Constants.SEARCH_DELAY)
                viewModelFeature.accept(ReaderFeature.Msg.Search(query))
            }
        }
    }

    override fun renderState(state: ReaderFeature.State) {
        searchAdapter.setItems(state.searchResult)
        with(viewBinding) {
            tvEmpty.isVisible = state.isSearchEmpty
            // The field is written only while it is empty, so a state never overwrites typed text.
            // A null query becomes "".
            if (svEpub.isQueryEmpty()) svEpub.setQuery(state.query ?: "")
        }
    }

    override fun handleNews(news: ReaderFeature.News) {
        when (news) {
            // On failure, the fragment shows a message and closes; all other news is ignored.
            ReaderFeature.News.SearchFailure -> {
                showMessage(R.string.unknown_error)
                dismiss()
            }
            else -> Unit
        }
    }

    private fun onLocatorClick(locator: Locator) {
        listener.onLocatorSelected(locator)
        dismiss()
    }
}
