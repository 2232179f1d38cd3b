/*
 * Renders the dashboard storefront from feature state. renderState toggles the loading, error and
 * refresh views, then fills a vertical container with one section per storefront item: a banner
 * pager, a big selection pager, or a recycler list with an optional title row. Each section view
 * is tagged with its item's request. The container is rebuilt only when the ordered list of
 * requests changes; otherwise existing audiobook lists get new items in place. Clicks send
 * analytics and go to the Router, the tab controller or bottom sheets, while likes return to the
 * feature as messages.
 */
package ru.elretix.droid.dashboard.showcase

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.terrakok.cicerone.Router
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import com.rerekt.rekukler.dsl.linearLayout
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentShowcaseBinding
import ru.elretix.droid.dashboard.news.DetailNewsBottomFragment
import ru.elretix.droid.dashboard.utils.BookActionDelegate
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.Banner
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.NewsPresentation
import ru.elretix.droid.shared.entity.Scroll
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.entity.StoreFrontItemPresentation
import ru.elretix.droid.shared.entity.StoreFrontObjects
import ru.elretix.droid.shared.list_delegates.bigSelection
import ru.elretix.droid.shared.list_delegates.book
import ru.elretix.droid.shared.list_delegates.bookBanner
import ru.elretix.droid.shared.list_delegates.news
import ru.elretix.droid.shared.list_delegates.selection
import ru.elretix.droid.shared.list_delegates.smallBook
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.tabs.ElmTabFragment
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.delegates.viewBinding

class ShowcaseTabFragment :
    ElmTabFragment<ShowcaseFeature.State, ShowcaseFeature.News>(R.layout.fragment_showcase),
    MoreBottomFragment.Listener {
    /**
     * Parent job for the banner auto-advance coroutine. Because it is passed to launch as context,
     * that coroutine is not a child of lifecycleScope's job, so onDestroy must cancel it
     * explicitly.
     */
    private val cycleJob = SupervisorJob()

    override val viewModelFeature: ShowcaseFeature by viewModel()
    private val viewBinding by viewBinding(FragmentShowcaseBinding::bind)

    private val router: Router by inject()

    /**
     * Pixel values are computed lazily on first use, after the fragment has a context for dp
     * conversion.
     */
    private val defaultPadding by lazy { 15.getDp() }
    private val itemsDividerSize by lazy { 14.getDp() }

    private val analysisEventsController: AnalysisEventsController by inject()
    private val navigationTabsState: AppParentStateController by inject()

    private val bookActionDelegate by inject<BookActionDelegate>()

    /**
     * The first matching branch wins, and the request string is checked before the target type. A
     * banner whose request contains "news" opens the news screen even if its target names a book.
     * If nothing matches, no navigation happens, but the analytics event below is still sent.
     */
    private fun onBannerClick(banner: Banner) {
        val tag = banner.request
        val target = banner.target

        // A null request becomes an empty string, which matches no contains check, so only the
        // target type decides.
        val tagToNavigation = tag ?: ""
        when {
            tagToNavigation.contains("groups?type=category") || tagToNavigation.contains("groups?type=genre") -> {
                navigationTabsState.selectTabById(R.id.dashboard_item_catalog)
            }
            tagToNavigation.contains("news") -> router.navigateTo(screens.news())
            // Each target branch reads target.id after a null-safe type comparison. A null target
            // fails every comparison and never reaches the id access.
            target?.type == Constants.TargetType.Author -> router.navigateTo(screens.author(target.id))
            target?.type == Constants.TargetType.Selection ||
                    target?.type == Constants.TargetType.Category ||
                    target?.type == Constants.TargetType.Series ||
                    target?.type == Constants.TargetType.Group -> {
                router.navigateTo(screens.group(target.id))
            }
            target?.type == Constants.TargetType.Audiobook -> router.navigateTo(
                screens.book(
                    target.id,
                    targetType = Constants.TargetType.Audiobook
                )
            )
            target?.type == Constants.TargetType.Book -> router.navigateTo(
                screens.book(target.id, targetType = Constants.TargetType.Book)
            )
            target?.type == Constants.TargetType.Subscription -> router.navigateTo(
                screens.subscription()
            )
        }

        analysisEventsController.showcaseSetClick("Баннер", target?.title ?: "")
    }

    /**
     * Builds the adapter for a book section. Horizontal sections use the compact cell with open
     * and like callbacks. Vertical sections use the full cell, which adds an action callback and a
     * "more" sheet. Items are set before the adapter is returned, so the section shows its data as
     * soon as it is attached.
     */
    private fun getBooksAdapter(
        prepageTitle: String,
        items: List<BookItemNetwork>,
        scroll: Scroll
    ) = MultiBindingAdapter(
        if (scroll == Scroll.HORIZONTAL) {
            // The like callback sends OnLikeClick to the feature. The fragment never changes the
            // item itself; the change arrives through a later renderState.
            smallBook(
                { bookId, bookName, bookType ->
                    navigateToBook(prepageTitle, bookId, bookName, bookType)
                },
                { itemId, itemType ->
                    viewModelFeature.accept(
                        ShowcaseFeature.Msg.OnLikeClick(
                            itemId,
                            itemType
                        )
                    )
                }
            )
        } else {
            book(
                { navigateToBook(prepageTitle, it.bookId, it.title, it.type) },
                {
                    // The delegate call runs in lifecycleScope, so it is cancelled when the
                    // fragment's lifecycle ends.
                    lifecycleScope.launch {
                        bookActionDelegate.invoke(it)
                    }
                },
                { id, type ->
                    viewModelFeature.accept(
                        ShowcaseFeature.Msg.OnLikeClick(
                            id,
                            type
                        )
                    )
                },
                {
                    // The sheet is shown through childFragmentManager, so the sheet's listener
                    // callback, onChangeSavedStateClick, can reach this fragment.
                    MoreBottomFragment.create(it.toMoreData())
                        .show(childFragmentManager, null)
                },
            )
        }
    ).also { it.setItems(items) }

    /**
     * Categories and selections share this adapter. The big flag picks the pager-style cell over
     * the regular one. Both cells log the tapped title under the section title before opening the
     * group screen.
     */
    private fun getSelectionsAdapter(
        items: List<Selection>,
        big: Boolean,
        prepageTitle: String
    ) = MultiBindingAdapter(
        if (big) {
            bigSelection { id, title ->
                analysisEventsController.showcaseSetClick(prepageTitle, title)
                router.navigateTo(
                    screens.group(
                        id
                    )
                )
            }
        } else {
            selection { id, title ->
                analysisEventsController.showcaseSetClick(prepageTitle, title)
                router.navigateTo(screens.group(id))
            }
        }
    ).also { it.setItems(items) }

    /**
     * Tapping a news item opens its detail in a bottom sheet rather than navigating.
     */
    private fun getNewsAdapter(items: List<NewsPresentation>): MultiBindingAdapter {
        return MultiBindingAdapter(
            news {
                DetailNewsBottomFragment.create(it)
                    .show(childFragmentManager, null)
            }
        ).also { it.setItems(items) }
    }

    /**
     * Logs two analytics events, the click and its source screen built from the section title,
     * before navigation. Every book open from any section goes through here.
     */
    private fun navigateToBook(
        prepageTitle: String,
        bookId: Int,
        bookName: String,
        type: Constants.TargetType
    ) {
        analysisEventsController.showcaseBookClick(prepageTitle, bookName)
        analysisEventsController.bookClickPrepage("Витрина($prepageTitle)")
        router.navigateTo(screens.book(bookId, targetType = type))
    }

    /**
     * Callback from the "more" sheet. It sends the same like message as the list cells, so both
     * paths update the state identically.
     */
    override fun onChangeSavedStateClick(id: Int, type: Constants.TargetType) {
        viewModelFeature.accept(ShowcaseFeature.Msg.OnLikeClick(id, type))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOnClickListeners()
        initAppBar()
    }

    /**
     * Cancels the auto-advance loop, which lifecycleScope would not cancel on its own here.
     */
    override fun onDestroy() {
        cycleJob.cancel()
        super.onDestroy()
    }

    /**
     * A vertical offset of 0 means the app bar is fully expanded. Only then is the large toolbar
     * shown; any collapse switches to the compact one.
     */
    private fun initAppBar() = with(viewBinding) {
        appbarShowcase.addOnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset == 0) {
                toolbar.visibility = View.VISIBLE
                toolbarOnScroll.visibility = View.GONE
            } else {
                toolbar.visibility = View.GONE
                toolbarOnScroll.visibility = View.VISIBLE
            }
        }
    }

    private fun setOnClickListeners() = with(viewBinding) {
        // Retry from the error state re-sends Init, the full load. Pull-to-refresh below sends
        // Refresh instead, which renderState reports through isRefreshing.
        stateError.setOnRefreshListener {
            viewModelFeature.accept(ShowcaseFeature.Msg.Init)
        }

        svShowcase.setOnClickListener {
            router.navigateTo(screens.search())
        }

        btnSearch.setOnClickListener {
            router.navigateTo(screens.search())
        }

        srlShowcase.setOnRefreshListener {
            viewModelFeature.accept(ShowcaseFeature.Msg.Refresh)
        }
    }

    /**
     * Banner adapters keyed by section request. A later banner section with the same request
     * replaces the earlier entry. Entries are not removed when the container is rebuilt.
     */
    private val bannersAdapters = mutableMapOf<String, MultiBindingAdapter>()

    // Periodically advances the banner pager, wrapping around at the last page
    private fun startDelayCycle(id: Int) {
        // Cancelling the children first keeps at most one loop alive, since every banner section
        // with more than one banner restarts the cycle.
        cycleJob.cancelChildren()
        lifecycleScope.launch(cycleJob) {
            delay(PAGER_CYCLE_DELAY)
            while (true) {
                // The pager is found by id on each tick. Once the fragment view is gone, view is
                // null and the tick does nothing. The loop keeps running until cycleJob is
                // cancelled.
                view?.findViewById<ViewPager2>(id)?.let { vp ->
                    for (adapter in bannersAdapters.values) {
                        if (adapter.items.isNotEmpty()) {
                            // Wraps to the first page after the last one. For example, with 3
                            // banners, page 2 goes to 0 and page 1 goes to 2.
                            if (vp.currentItem == adapter.items.size - 1) {
                                vp.currentItem = 0
                            } else {
                                vp.currentItem = vp.currentItem + 1
                            }
                        }
                    }
                }

                delay(PAGER_CYCLE_DELAY)
            }
        }
    }


    /**
     * A blank or null name falls back to the generic greeting. For example, "  " gives
     * hello_title, while "Ann" fills hello_name_title.
     */
    override fun renderState(state: ShowcaseFeature.State) = with(viewBinding) {
        viewLoading.isVisible = state.isLoading
        svShowcase.isVisible = !state.isLoading
        srlShowcase.isRefreshing = state.isRefreshing
        stateError.isVisible = state.isError
        renderStoreFront(state.storeFrontItems)
        toolbar.title = state.name?.takeIf { it.isNotBlank() }?.let {
            getString(R.string.hello_name_title, it)
        } ?: getString(R.string.hello_title)
    }

    /**
     * Title rows carry a prefixed tag, so they are dropped before the request comparison. Children
     * tagged [A, "title:B", B] give [A, B]. If the items' requests are also [A, B], the layout is
     * kept and only audiobook lists are refreshed. Children with a null tag are dropped by
     * mapNotNull.
     */
    private fun renderStoreFront(items: List<StoreFrontItemPresentation>): Unit = with(viewBinding) {
        if (llShowcaseContainer.childCount != 0) {
            val currentTags = (0 until llShowcaseContainer.childCount).mapNotNull {
                val currentTag = llShowcaseContainer.getChildAt(it)?.tag
                if (currentTag.toString().contains(TITLE_TAG_PREFIX)) {
                    // Ignore title tags
                    null
                } else {
                    currentTag
                }
            }

            // Runs before the comparison, so audiobook data is refreshed whether or not the
            // section layout is rebuilt afterwards.
            updateBooksRecyclers(llShowcaseContainer, items)

            if (items.map { it.request } == currentTags) {
                return
            }
        }
        // Reached when the container is empty or the section order changed. All views are rebuilt
        // from scratch, which also rebinds the banner adapters.
        llShowcaseContainer.removeAllViews()

        items.forEach { item ->
            if (item.type == Constants.TargetType.Banner) {
                addBanners(llShowcaseContainer, item)
                return@forEach
            }

            // Object kinds with no adapter return null, and their section is skipped entirely,
            // including its title.
            val adapter = getValidAdapter(item.objects, item.big, item.scroll, item.title) ?: return@forEach
            if (item.big) {
                addViewForBigItem(
                    container = llShowcaseContainer,
                    listAdapter = adapter,
                    request = item.request
                )
            } else {
                if (item.hasTitle) {
                    addTitle(
                        container = llShowcaseContainer,
                        storeFrontItem = item
                    )
                }

                addViewForSimpleItem(
                    container = llShowcaseContainer,
                    listAdapter = adapter,
                    storeFrontItem = item,
                    withTitle = item.hasTitle
                )
            }
        }
    }

    /**
     * Expects objects to be Banners whenever the item type is Banner; the cast throws otherwise.
     * The tab dots and the auto-advance loop are set up only when there is more than one banner.
     */
    private fun addBanners(
        container: LinearLayout,
        banner: StoreFrontItemPresentation
    ) {
        val banners = (banner.objects as StoreFrontObjects.Banners).items
        val tag = banner.request

        bannersAdapters[tag] = MultiBindingAdapter(
            bookBanner(this::onBannerClick)
        ).also {
            it.setItems(banners)
        }

        View.inflate(requireContext(), R.layout.layout_banner_pager, null).also {
            it.tag = banner.request
            // The view is added to the container before its adapter is set. The view is then
            // findable by id for the cycle loop started below.
            val viewPager = it.findViewById<ViewPager2>(R.id.vp_banners)!!
            val tabLayout = it.findViewById<TabLayout>(R.id.tl_banners)!!
            container.addView(it)
            viewPager.adapter = bannersAdapters[tag]
            val tabVisible = banners.count() > 1
            tabLayout.visibility = if (tabVisible) View.VISIBLE else View.GONE

            if (tabVisible) {
                TabLayoutMediator(tabLayout, viewPager) { _, tabPosition ->
                    // Not needed for banner view
                }.attach()

                startDelayCycle(R.id.vp_banners)
            }
        }
    }

    /**
     * Updates each audiobook section's adapter in place, found by the section's request tag. If
     * the lookup or the adapter access throws, or the adapter is not a MultiBindingAdapter, that
     * section is skipped.
     */
    private fun updateBooksRecyclers(
        container: LinearLayout,
        items: List<StoreFrontItemPresentation>
    ) {
        if (container.childCount == 0) return

        items.filter { it.type == Constants.TargetType.Audiobook }
            .forEach { presentation ->
                (runCatching { container.findViewWithTag<RecyclerView>(presentation.request).adapter }
                    .getOrNull() as? MultiBindingAdapter)?.let { adapter ->
                        val objects = presentation.objects as? StoreFrontObjects.Audiobooks
                        // If the new objects are not Audiobooks, the adapter keeps its current
                        // items.
                        adapter.setItems(objects?.items ?: adapter.items)
                    }

            }
    }

    /**
     * Builds a clickable title row above a section. The "all" label appears only for audiobook,
     * category and news sections. The row's tag is prefixed, so renderStoreFront excludes it from
     * the request comparison.
     */
    private fun addTitle(
        container: LinearLayout,
        storeFrontItem: StoreFrontItemPresentation
    ) {
        RelativeLayout(requireContext()).also {
            it.tag = "$TITLE_TAG_PREFIX${storeFrontItem.request}"
            it.layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    it.topMargin = defaultPadding
                }
            it.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding)

            val showAllId = if (
                listOf(
                    Constants.TargetType.Audiobook,
                    Constants.TargetType.Category,
                    Constants.TargetType.News
                ).contains(storeFrontItem.type)
            ) {
                TextView(requireContext()).apply {
                    // The label's hashCode becomes its view id, so the title can be placed before
                    // it with START_OF and its text does not run under the label.
                    id = hashCode()
                    setTextAppearance(R.style.ElretixTheme_TextAppearance_ShowAll)
                    text = getString(R.string.all)
                    isAllCaps = true
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also {
                        it.addRule(RelativeLayout.ALIGN_PARENT_END)
                        it.addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    it.addView(this)
                }.id
            } else {
                null
            }

            TextView(requireContext()).also { title ->
                title.setTextAppearance(R.style.ElretixTheme_TextAppearance_ShowcaseTitle)
                title.text = storeFrontItem.title

                title.layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                        it.addRule(RelativeLayout.CENTER_VERTICAL)
                        it.addRule(RelativeLayout.ALIGN_PARENT_START)
                        showAllId?.let { id ->
                            it.addRule(RelativeLayout.START_OF, id)
                        }
                        it.marginEnd = 30.getDp()
                    }

                it.addView(title)
            }

            // The whole row is the click target, not only the "all" label. The request is checked
            // for the category catalog first, then for news. Only book sections fall through to
            // the request-based book list, and other rows log analytics without navigating.
            it.setOnClickListener {
                analysisEventsController.allBooksClick(storeFrontItem.title)
                val tag = storeFrontItem.request
                when {
                    tag.contains("groups?type=category") -> {
                        navigationTabsState.selectTabById(R.id.dashboard_item_catalog)
                    }
                    tag.contains("news") -> router.navigateTo(screens.news())
                    storeFrontItem.isBook -> router.navigateTo(screens.requestBooks(tag, storeFrontItem.title))
                }
            }

            container.addView(it)
        }
    }

    /**
     * Big sections use a pager with dots and no auto-advance. The view is tagged with the request
     * so renderStoreFront can compare it later.
     */
    private fun addViewForBigItem(
        container: LinearLayout,
        listAdapter: MultiBindingAdapter,
        request: String
    ) {
        View.inflate(requireContext(), R.layout.layout_big_selection_pager, null).also {
            it.tag = request
            val viewPager = it.findViewById<ViewPager2>(R.id.vp_banners)!!
            val tabLayout = it.findViewById<TabLayout>(R.id.tl_banners)!!
            container.addView(it)
            viewPager.adapter = listAdapter
            TabLayoutMediator(tabLayout, viewPager) { _, _ ->
                // Not needed for big selection view
            }.attach()
        }
    }

    /**
     * Builds a recycler list section tagged with its request, using the same orientation for the
     * layout and the dividers.
     */
    private fun addViewForSimpleItem(
        container: LinearLayout,
        listAdapter: MultiBindingAdapter,
        storeFrontItem: StoreFrontItemPresentation,
        withTitle: Boolean
    ) {
        val orientation = storeFrontItem.scroll

        RecyclerView(requireContext()).also {
            it.tag = storeFrontItem.request
            it.overScrollMode = View.OVER_SCROLL_NEVER
            it.clipToPadding = false

            // Horizontal lists and vertical audiobook lists get a start inset. The top inset is 0
            // under a title and 30dp (twice the 15dp padding) without one. With clipToPadding off,
            // items can scroll through the padding area.
            if (orientation == Scroll.HORIZONTAL ||
                (storeFrontItem.type == Constants.TargetType.Audiobook &&
                        orientation == Scroll.VERTICAL)
            ) {
                it.setPadding(
                    defaultPadding,
                    if (withTitle) 0 else defaultPadding * 2,
                    0,
                    0
                )
            }

            it.configure(listAdapter) {
                linearLayout {
                    this.orientation = when (orientation) {
                        Scroll.HORIZONTAL -> LinearLayoutManager.HORIZONTAL
                        Scroll.VERTICAL -> LinearLayoutManager.VERTICAL
                    }
                    dividerItemDecoration(
                        itemsDividerSize,
                        when (orientation) {
                            Scroll.HORIZONTAL -> LinearLayoutManager.HORIZONTAL
                            Scroll.VERTICAL -> LinearLayoutManager.VERTICAL
                        }
                    )
                }
            }

            // With no item animator, in-place setItems calls from updateBooksRecyclers redraw
            // items without change animations.
            it.itemAnimator = null

            container.addView(it)
        }
    }

    /**
     * Maps a section's object kind to an adapter. Audiobooks get a book adapter, categories and
     * selections share the selection adapter, and news gets a news adapter. Any other kind, such
     * as Banners, returns null and the caller skips the section.
     */
    private fun getValidAdapter(
        objects: StoreFrontObjects,
        big: Boolean,
        scroll: Scroll,
        prepageTitle: String
    ): MultiBindingAdapter? {
        return when (objects) {
            is StoreFrontObjects.Audiobooks -> getBooksAdapter(
                prepageTitle,
                objects.items,
                scroll
            )
            is StoreFrontObjects.Categories -> getSelectionsAdapter(
                objects.items,
                big,
                prepageTitle
            )
            is StoreFrontObjects.Selections -> getSelectionsAdapter(
                objects.items,
                big,
                prepageTitle
            )
            is StoreFrontObjects.News -> getNewsAdapter(
                objects.items
            )
            else -> null
        }
    }

    /**
     * Only Failure is handled; its message is shown through the base fragment.
     */
    override fun handleNews(news: ShowcaseFeature.News) {
        when (news) {
            is ShowcaseFeature.News.Failure -> showMessage(news.message)
        }
    }

    companion object {
        /**
         * Milliseconds, as taken by delay: banners advance once every 100 seconds.
         */
        private const val PAGER_CYCLE_DELAY = 100_000L
        private const val TITLE_TAG_PREFIX = "title:"
    }
}
