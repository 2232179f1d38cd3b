/*
 * Shows an EPUB book inside a Readium EPUB navigator held as a child fragment, with a toolbar, a
 * footer page counter with a seek bar, and buttons for contents, bookmarks, search and settings.
 * On first creation it starts the shared resource server and asks the feature to download the book
 * by id. When the feature emits InitPublication, it installs the navigator factory, adds the
 * navigator under a tag and wires page and locator updates. Each locator the navigator emits goes
 * back to the feature as SaveProgression, and each state update drives the loading, error and
 * button visibility. The server is stopped in onDestroy only when the screen is really going away,
 * not on a configuration change.
 */
package ru.elretix.droid.reader.fragment

import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.github.terrakok.cicerone.Router
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.images
import org.readium.r2.streamer.server.Server
import ru.elretix.droid.reader.R
import ru.elretix.droid.reader.UserSettings
import ru.elretix.droid.reader.bottom.content.LocatorSelectedListener
import ru.elretix.droid.reader.bottom.content.ReaderContentBottomFragment
import ru.elretix.droid.reader.bottom.search.EpubSearchBottomFragment
import ru.elretix.droid.reader.databinding.FragmentReaderBinding
import ru.elretix.droid.reader.fragment.ReaderFeature.Msg.AddBookmark
import ru.elretix.droid.reader.fragment.ReaderFeature.Msg.DeleteBook
import ru.elretix.droid.reader.fragment.ReaderFeature.Msg.DownloadEpub
import ru.elretix.droid.reader.fragment.ReaderFeature.Msg.SaveProgression
import ru.elretix.droid.reader.fragment.ReaderFeature.News
import ru.elretix.droid.reader.fragment.ReaderFeature.News.BookDeleted
import ru.elretix.droid.reader.fragment.ReaderFeature.News.BookmarkAdded
import ru.elretix.droid.reader.fragment.ReaderFeature.News.BookmarkExists
import ru.elretix.droid.reader.fragment.ReaderFeature.News.InitPublication
import ru.elretix.droid.reader.fragment.ReaderFeature.State
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.tabs.WithoutPlayer
import ru.elretix.droid.shared.utils.ExtractorDelegate
import ru.elretix.droid.shared.utils.delegates.viewBinding

/**
 * Receives contents-sheet locator picks, delete-book confirmations and seek bar callbacks
 * directly.
 */
class ReaderFragment : ElmFragment<State, News>(R.layout.fragment_reader),
    LocatorSelectedListener, DeleteBookListener,
    SeekBar.OnSeekBarChangeListener, WithoutPlayer {

    /**
     * The view model is shared with the host rather than owned by this fragment, so its state,
     * including an already loaded publication, outlives a recreation of this fragment; onCreate
     * relies on that.
     */
    override val viewModelFeature: ReaderFeature by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(null, ReaderFeature::class, null)
    }

    private val viewBinding: FragmentReaderBinding by viewBinding(FragmentReaderBinding::bind)

    private val router: Router by inject()
    /**
     * A stored value of another type throws ClassCastException here. A missing value also fails,
     * at the cast to non-null Int.
     */
    private val bookId: Int by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_BOOK_ID)
        if (value != null && value !is Int) {
            throw ClassCastException("Property $ARG_BOOK_ID has different class type")
        }
        value as Int
    }
    /**
     * Null is allowed. When present, initPublication prefers it over the locator the feature
     * supplies.
     */
    private val locator: Locator? by ExtractorDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_LOCATOR)
        if (value != null && value !is Locator) {
            throw ClassCastException("Property $ARG_LOCATOR has different class type")
        }
        value as Locator?
    }

    // Server that will render the resources to the Web View.
    private val server: Server by inject()
    /**
     * Assigned from the restored child in onCreate or in initPublication, and null until then.
     */
    private var navigator: Navigator? = null
    /**
     * Built in initPublication, so the settings button does nothing before a book is shown.
     */
    private var userSettings: UserSettings? = null

    /**
     * Casts without a check, so it can only be used once navigator holds the EPUB navigator.
     */
    private val navigatorFragment: EpubNavigatorFragment
        get() = navigator as EpubNavigatorFragment

    /**
     * The factory must be set before super.onCreate, because that call restores child fragments
     * and the EPUB navigator can only be rebuilt through its factory with the publication kept in
     * the shared state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        startServer()
        viewModelFeature.getState().value.publication?.let {
            initFragmentFactory(it, viewModelFeature.getState().value.locator)
        }
        super.onCreate(savedInstanceState)
        // After recreation the restored navigator is picked up again and progress saving resumes.
        navigator = childFragmentManager.findFragmentByTag(TAG_NAVIGATOR) as? Navigator
        navigator?.currentLocator?.onEach {
            viewModelFeature.accept(
                SaveProgression(locator = it)
            )
        }?.launchIn(lifecycleScope)
        // After recreation the state already holds the book, so the download is requested only on
        // first creation.
        if (savedInstanceState == null) {
            viewModelFeature.accept(DownloadEpub(bookId))
        }
    }

    /**
     * Any exception thrown by start is discarded, and the screen carries on.
     */
    private fun startServer() {
        if (!server.isAlive) {
            runCatching { server.start() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (needStopServer()) {
            stopServer()
        }
    }

    /**
     * A null activity counts as not changing configuration and not finishing. The server stops
     * only when the activity is finishing or this fragment is being removed for good.
     */
    private fun needStopServer(): Boolean {
        return activity?.isChangingConfigurations != true
                && (activity?.isFinishing ?: false || isRealRemoving())
    }

    private fun stopServer() {
        if (server.isAlive) {
            server.stop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        viewBinding.apply {
            seekBar.setOnSeekBarChangeListener(this@ReaderFragment)
            // The footer starts hidden and appears through the navigator tap listener.
            llFooter.isGone = true
            btnBack.setOnClickListener {
                onBackPressed()
            }
            btnSettings.setOnClickListener { view ->
                userSettings?.userSettingsPopUp()
                    ?.showAsDropDown(view, 0, 0, Gravity.END)
            }
            // Contents come from the table of contents, else the reading order, else the images,
            // else an empty list. For example, a book with no table of contents and 12
            // reading-order items passes those 12 items. book is assumed non-null whenever a
            // publication is set.
            btnContent.setOnClickListener {
                viewModelFeature.getState().value.run {
                    publication?.let {
                        ReaderContentBottomFragment.create(
                            book!!.id,
                            when {
                                it.tableOfContents.isNotEmpty() -> {
                                    it.tableOfContents
                                }
                                it.readingOrder.isNotEmpty() -> {
                                    it.readingOrder
                                }
                                it.images.isNotEmpty() -> {
                                    it.images
                                }
                                else -> {
                                    arrayListOf()
                                }
                            }
                        ).show(childFragmentManager, null)
                    }
                }
            }
            btnBookmark.setOnClickListener {
                // Sends the navigator's latest locator value, and the feature replies with
                // BookmarkAdded or BookmarkExists.
                viewModelFeature.accept(AddBookmark(navigatorFragment.currentLocator.value))
            }
            btnSearch.setOnClickListener {
                // The sheet opens only when the state has a book id, but the id itself is not
                // passed to it.
                viewModelFeature.getState().value.book?.id?.let {
                    EpubSearchBottomFragment().show(childFragmentManager, null)
                }
            }
            // Retrying from the error view requests the same download again.
            stateError.setOnRefreshListener {
                viewModelFeature.accept(DownloadEpub(bookId))
            }
        }
    }

    /**
     * The safe cast ignores a pick that arrives before a navigator exists.
     */
    override fun onLocatorSelected(locator: Locator) {
        (navigator as? EpubNavigatorFragment)?.go(locator)
    }

    /**
     * Search, bookmark, settings and contents show only when neither loading nor error is set.
     * With loading false and error true, all four are hidden and the error view is shown.
     */
    override fun renderState(state: State) {
        viewBinding.apply {
            viewLoading.isVisible = state.isLoading
            btnSearch.isVisible = !state.isLoading && !state.isErrorVisible
            btnBookmark.isVisible = !state.isLoading && !state.isErrorVisible
            btnSettings.isVisible = !state.isLoading && !state.isErrorVisible
            btnContent.isGone = state.isLoading || state.isErrorVisible
            stateError.isGone = !state.isErrorVisible
            tvChapterTitle.text = state.currentChapterName
        }
    }

    // Registers the publication with the server that serves its resources to the Web View.
    private fun prepareToServe(publication: Publication): URL? {
        val userPropertiesFile = File(
            requireActivity().application.filesDir.path + "/" +
                    Injectable.Style.rawValue + "/" + "UserProperties.json"
        )
        return server.addPublication(
            publication,
            userPropertiesFile
        )
    }

    override fun onDeleteBook() {
        viewModelFeature.accept(DeleteBook)
    }

    /**
     * BookDeleted shows a message and then leaves the screen. SearchFailure is ignored here.
     */
    override fun handleNews(news: News) {
        when (news) {
            is InitPublication -> initPublication(news.publication, news.locator)
            BookmarkExists -> {
                showMessage(R.string.bookmark_exists)
            }
            BookmarkAdded -> {
                showMessage(R.string.bookmark_added)
            }
            BookDeleted -> {
                showMessage(R.string.book_card_delete_ok)
                router.exit()
            }
            News.SearchFailure -> Unit
        }
    }

    private fun initFragmentFactory(publication: Publication, locator: Locator?) {
        childFragmentManager.fragmentFactory = EpubNavigatorFragment.createFactory(
            publication = publication,
            baseUrl = prepareToServe(publication).toString(),
            initialLocator = locator,
            listener = object: EpubNavigatorFragment.Listener{
                // Each tap flips the toolbar and the footer together, then returns the listener's
                // default result.
                override fun onTap(point: PointF): Boolean {
                    viewBinding.apply {
                        flToolbar.isVisible = !flToolbar.isVisible
                        llFooter.isVisible = !llFooter.isVisible
                    }
                    return super.onTap(point)
                }
            }
        )
    }

    /**
     * The bars are hidden again, and the seek bar max is the number of reading-order items, so the
     * slider moves by resource rather than by printed page.
     */
    private fun initPublication(publication: Publication, locator: Locator?) {
        viewBinding.apply {
            flToolbar.isGone = true
            llFooter.isGone = true
            val totalPages = publication.readingOrder.size
            tvTotalPagesCount.text = totalPages.toString()
            seekBar.max = totalPages
        }
        // The locator passed to create wins over the one from the feature.
        initFragmentFactory(publication, this.locator ?: locator)

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(
            R.id.reader_container,
            EpubNavigatorFragment::class.java,
            Bundle(),
            TAG_NAVIGATOR
        )
        // commitNow is needed because the next statement looks the navigator up by tag. With a
        // plain commit the lookup would still find nothing and the cast would throw.
        transaction.commitNow()
        navigator =
            childFragmentManager.findFragmentByTag(TAG_NAVIGATOR) as Navigator

        navigatorFragment.resourcePager
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // The counter follows each selected resource, including ones reached by swiping.
                override fun onPageSelected(position: Int) {
                    updatePosition(position)
                }
            })

        // Progress saving starts here for a fresh navigator, just as onCreate does for a restored
        // one.
        navigator?.currentLocator?.onEach {
            viewModelFeature.accept(
                SaveProgression(locator = it)
            )
        }?.launchIn(lifecycleScope)

        // The footer starts from the pager's current item, for example the item of the initial
        // locator.
        updatePosition()
        userSettings = UserSettings(
            navigatorFragment.preferences,
            requireActivity(),
            publication.userSettingsUIPreset,
            navigatorFragment.resourcePager
        )
        updateBackground()
    }

    /**
     * Pager positions are zero-based while the counter and seek bar are one-based. With 12 items,
     * position 0 shows 1 and position 11 sets progress 12, the max.
     */
    private fun updatePosition(position: Int? = null) {
        val pageNumber = position ?: navigatorFragment.resourcePager.currentItem
        viewBinding.apply {
            tvCurrentPage.text = getString(R.string.page_position, pageNumber + 1)
            seekBar.progress = pageNumber + 1
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only drags by the user move the pager, so updatePosition setting progress does not feed
        // back. Progress 5 selects item 4, and progress 0 gives -1, which ViewPager clamps to 0.
        if (fromUser) {
            navigatorFragment.resourcePager.currentItem = progress - 1

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    private fun updateBackground() {
        // This waits until the navigator is started. It then reads the stored "appearance" index
        // (default 0), looks up that entry in backgroundColors and parses it as a color for the
        // pager.
        navigatorFragment.lifecycleScope.launchWhenStarted {
            val index = navigatorFragment.preferences.getInt("appearance", 0)
            val appearance = UserSettings.backgroundColors[index]
            navigatorFragment.resourcePager.setBackgroundColor(Color.parseColor(appearance))
        }
    }

    /**
     * Back leaves through the router, the same way a deleted book does.
     */
    override fun onBackPressed() {
        router.exit()
    }

    companion object {

        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_LOCATOR = "arg_locator"
        private const val TAG_NAVIGATOR = "navigatorFragmentTag"

        /**
         * Packs the book id and the optional starting locator into the arguments that the
         * delegates above read back.
         */
        fun create(bookId: Int, locator: Locator?) = ReaderFragment().apply {
            arguments = bundleOf(
                ARG_BOOK_ID to bookId,
                ARG_LOCATOR to locator,
            )
        }
    }
}
