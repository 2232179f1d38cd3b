/*
 * Shows a paginated news list with a row of tag chips, all driven by NewsListFeature state. User
 * actions (scrolling to the next page, retry buttons, checking a chip) become messages passed to
 * viewModelFeature.accept. Each new state comes back through renderState, which updates the
 * adapter, the loading and error views, and the chips. Tapping a news item opens
 * DetailNewsBottomFragment in the child fragment manager.
 */
package ru.elretix.droid.dashboard.news.list

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.github.terrakok.cicerone.Router
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentNewsBinding
import ru.elretix.droid.dashboard.news.DetailNewsBottomFragment
import ru.elretix.droid.shared.entity.Selectable
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.list_delegates.news
import ru.elretix.droid.shared.list_delegates.verticalLoading
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.getDp

class NewsListFragment : ElmFragment<NewsListFeature.State, String>(R.layout.fragment_news) {

    override val viewModelFeature by viewModel<NewsListFeature>()

    private val viewBinding by viewBinding(FragmentNewsBinding::bind)

    private val router by inject<Router>()

    /**
     * The paginator's next-page callback and the news error retry both send LoadMore, so a retry
     * goes through the same paging path.
     */
    private val newsAdapter = PaginatorRecyclerAdapter(arrayOf(
        news {
            DetailNewsBottomFragment.create(it)
                .show(childFragmentManager, null)
        },
        verticalLoading()),
        nextPageCallback = {
            viewModelFeature.accept(NewsListFeature.Msg.LoadMore)
        }
    )


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initRecycler()
    }

    private fun initRecycler() {
        viewBinding.rvNews.configure(newsAdapter) {
            dividerItemDecoration(
                15.getDp(),
                1
            )
        }
    }

    private fun setOnClickListeners() {
        viewBinding.toolbar.setNavigationOnClickListener { onBackPressed() }
        viewBinding.stateNewsError.setOnRefreshListener {
            viewModelFeature.accept(
                NewsListFeature.Msg.LoadMore
            )
        }
        viewBinding.stateTagsError.setOnRefreshListener {
            viewModelFeature.accept(
                NewsListFeature.Msg.GetTags
            )
        }
    }

    override fun renderState(state: NewsListFeature.State) {
        newsAdapter.updatePagingList(state.news, state.isNewPageLoading)
        viewBinding.stateNewsError.isVisible = state.isErrorVisible
        viewBinding.viewEmptyLoading.isVisible = state.isEmptyLoading
        viewBinding.stateTagsError.isVisible = state.isTagsErrorVisible
        // While the full-screen empty loading is shown, the tag spinner is hidden so that only one
        // loading indicator appears.
        viewBinding.viewTagsLoading.isVisible = state.isTagsLoading && !state.isEmptyLoading


        renderTags(state.tags)
    }

    private fun renderTags(tags: List<Selectable<Selection>>) {
        with(viewBinding) {
            // Chips that already exist are updated in place by id, and the group is rebuilt only
            // when the chip count differs from the tag count. For example, with 5 chips and 5 tags
            // only the checked flags change, while with 6 tags all chips are removed and
            // recreated.
            val alreadyCreated = cgTags.childCount != 0

            if (alreadyCreated) {
                tags.forEach { tag ->
                    runCatching {
                        cgTags.findViewById<Chip>(tag.item.id)?.isChecked = tag.isSelected
                    }
                }
            }
            if (cgTags.childCount == tags.size) {
                return@with
            }
            cgTags.removeAllViews()
            tags.forEach { tag ->
                val chip = Chip(requireContext()).apply {
                    // The tag id becomes the view id so that the findViewById lookup on a later
                    // render can find this chip.
                    id = tag.item.id
                    setChipDrawable(ChipDrawable.createFromAttributes(
                        requireContext(),
                        null,
                        0,
                        R.style.ElretixTheme_Chips_Tag_News
                    ))
                    text = tag.item.title
                    isChecked = tag.isSelected
                    // Only a chip becoming checked sends SelectTag. Unchecking sends nothing.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            viewModelFeature.accept(NewsListFeature.Msg.SelectTag(tag.item.id))
                        }
                    }
                }
                cgTags.addView(chip)
            }
        }
    }

    /**
     * One-off String events from the feature are shown as a message rather than kept in state.
     */
    override fun handleNews(news: String) {
        showMessage(news)
    }

    override fun onBackPressed() {
        router.exit()
    }
}
