/*
 * Shows one book's card and turns taps on it into messages, purchase dialogs and router
 * navigation. A BookFeature view model, created with bookId and type, is the only source of screen
 * data. onResume asks it for the book, and every State it emits flows through renderState into
 * bindings, button visibility and keyword chips. One-off events arrive as News in handleNews. The
 * bottom sheets and the purchase dialog are shown in childFragmentManager and call back into this
 * fragment through the listener interfaces it implements. After a purchase, onBought asks for a
 * refresh. The sample player is created lazily on first use and released in onDestroy.
 */
package ru.elretix.droid.dashboard.bookcard.book

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.github.terrakok.cicerone.Router
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.LENGTH_LONG
import com.rerekt.rekukler.MultiBindingAdapter
import com.rerekt.rekukler.dsl.configure
import jp.wasabeef.glide.transformations.BlurTransformation
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.bookcard.AuthorsBottomFragment
import ru.elretix.droid.dashboard.bookcard.RegisterRecommendationDialog
import ru.elretix.droid.dashboard.bookcard.more.MoreBottomFragment
import ru.elretix.droid.dashboard.bookcard.more.toMoreData
import ru.elretix.droid.dashboard.databinding.FragmentBookBinding
import ru.elretix.droid.dashboard.playwith.SameBooksBlockFragment
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.entity.BookContentType
import ru.elretix.droid.shared.entity.BookPresentation
import ru.elretix.droid.shared.entity.Buttons
import ru.elretix.droid.shared.entity.IdName
import ru.elretix.droid.shared.list_delegates.reviewInBook
import ru.elretix.droid.shared.listeners.CheckFastSaleListener
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.SKU
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.utils.argument
import ru.elretix.droid.shared.utils.getMinutesFromSeconds
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.makeLinks
import ru.elretix.droid.shared.utils.maxLines
import ru.elretix.droid.shared.utils.openHelpEmail
import ru.elretix.droid.shared.utils.parents
import ru.elretix.droid.shared.utils.shareText
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.dividers.applyRegularVerticalDecoration
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFragment

/**
 * The screen's state comes from the BookFeature passed to ElmFragment, which calls renderState and
 * handleNews. The three listener interfaces let child dialogs call back into this fragment.
 */
class BookFragment : ElmFragment<BookFeature.State, BookFeature.News>(R.layout.fragment_book),
    MoreBottomFragment.Listener, AuthorsBottomFragment.Listener, PurchaseDialogFragment.Listener {
    companion object {
        private const val ARG_BOOK_ID = "arg_book_id"
        private const val ARG_BOOK_TYPE = "arg_book_type"
        private const val ARG_IS_FROM_MY_BOOKS = "arg_is_from_my_books"
        private const val ARG_START_ACTION = "arg_start_action"

        /**
         * This packs all four values into the arguments bundle so they survive recreation.
         * bundleOf throws IllegalArgumentException for a value type a Bundle can't hold, so
         * TargetType has to be a type it can hold.
         */
        fun create(
            bookId: Int,
            type: TargetType,
            startAction: Boolean,
            isFromMyBooks: Boolean
        ) =
            BookFragment().apply {
                arguments = bundleOf(
                    ARG_BOOK_ID to bookId,
                    ARG_START_ACTION to startAction,
                    ARG_IS_FROM_MY_BOOKS to isFromMyBooks,
                    ARG_BOOK_TYPE to type
                )
            }
    }

    private val bookId by argument<Int>(ARG_BOOK_ID)
    private val type by argument<TargetType>(ARG_BOOK_TYPE)
    private val isFromMyBooks by argument<Boolean>(ARG_IS_FROM_MY_BOOKS)
    /**
     * This is read through a getter rather than a delegate because triggerStartAction removes the
     * key. Once the key is gone, getBoolean returns false and the start action can't run again,
     * even after recreation, since the arguments bundle is kept.
     */
    private val startAction: Boolean get() = arguments?.getBoolean(ARG_START_ACTION) ?: false
    private val router by inject<Router>()
    /**
     * The fragment is only used in onBookBought, to call checkFastSale.
     */
    private val dashboardListener by parents<CheckFastSaleListener>()
    private val analysisEventsController by inject<AnalysisEventsController>()
    private val prefs by inject<Prefs>()
    private val viewBinding: FragmentBookBinding by viewBinding(FragmentBookBinding::bind)
    /**
     * The adapter is lazy and lives as long as the fragment. Each new view attaches it again in
     * initReviewsRecycler.
     */
    private val reviewsAdapter by lazy { MultiBindingAdapter(reviewInBook()) }

    /**
     * Koin passes bookId and type to BookFeature as definition parameters, so the arguments must
     * already be set when the view model is first accessed.
     */
    override val viewModelFeature by viewModel<BookFeature> { parametersOf(bookId, type) }
    /**
     * samplePlayerListener is declared further down. This is safe only because the player is lazy:
     * it is first built after construction finishes, from setSampleUrl, the sample button or
     * onDestroy.
     */
    private val samplePlayer by lazy { SamplePlayer.create(requireContext(), samplePlayerListener) }

    /**
     * The coroutine runs its block once, the first time the lifecycle reaches STARTED. So the
     * page-enter event is logged once per fragment instance, and never when the card was opened
     * from My Books.
     */
    init {
        lifecycleScope.launchWhenStarted {
            if (!isFromMyBooks) {
                if (type == TargetType.Audiobook) {
                    analysisEventsController.pageBookEnter()
                } else {
                    analysisEventsController.pageTextBookEnter()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The book is requested on every resume, so returning from a purchase, review or reader
        // screen reloads it.
        viewModelFeature.accept(BookFeature.Msg.GetBook())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the child fragment manager restores the block itself. Replacing it
        // again would create a second instance.
        if (savedInstanceState == null) {
            initPlayWithBlock()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListeners()
        initScrollChangeListener()
        initReviewsRecycler()
    }

    private fun initReviewsRecycler() = viewBinding.blockReviews.rvReview.configure(reviewsAdapter) {
        applyRegularVerticalDecoration()
    }

    private fun initPlayWithBlock() {
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_books_container, SameBooksBlockFragment.create(bookId, TargetType.Audiobook))
        }.commit()
    }

    private fun initScrollChangeListener() = with(viewBinding) {
        nsvContent.viewTreeObserver.addOnScrollChangedListener {
            // This is true when the scroll view is exactly at its bottom. For example, with a
            // child 2400 px tall and a viewport 1600 px tall, it matches at scrollY 800. The event
            // is sent each time a scroll change lands there.
            val observer = nsvContent.scrollY == (nsvContent.getChildAt(0).measuredHeight - nsvContent.measuredHeight)
            if (observer) {
                if (type == TargetType.Audiobook) {
                    analysisEventsController.bookPageScrollFull()
                } else {
                    analysisEventsController.textBookPageScrollFull()
                }
            }

        }
    }

    private fun setOnClickListeners() = with(viewBinding) {
        description.setOnAudioBookClick {
            analysisEventsController.bookClickPrepage("Карта книги")
            router.navigateTo(screens.book(it, false, false, TargetType.Audiobook))
        }
        btnSample.setOnClickListener { samplePlayer.playPause() }
        // The error view sends GetBook, a normal load. Swipe-to-refresh sends RefreshBook, which
        // drives the isRefreshing flag.
        stateError.setOnRefreshListener {
            viewModelFeature.accept(BookFeature.Msg.GetBook())
        }
        srlBook.setOnRefreshListener {
            viewModelFeature.accept(BookFeature.Msg.RefreshBook)
        }
        btnBack.setOnClickListener { onBackPressed() }
        btnLike.setOnClickListener {
            if (type == TargetType.Audiobook) analysisEventsController.bookFavoriteClick()
            else analysisEventsController.textBookFavoriteClick()
            viewModelFeature.accept(BookFeature.Msg.OnLikeClick(bookId, type))
        }
        blockReviews.tvShowAll.setOnClickListener {
            if (type == TargetType.Audiobook) analysisEventsController.bookReviewsClick()
            else analysisEventsController.textBookReviewsClick()
            // This uses the current state snapshot, so nothing happens if the book has not loaded
            // yet.
            viewModelFeature.getState().value.bookPresentation?.let {
                router.navigateTo(screens.reviews(bookId, TargetType.Audiobook, it.rating.toFloat()))
            }
        }
        blockReviews.btnCreateReview.setOnClickListener {
            analysisEventsController.bookWriteReviewClick()
            router.navigateTo(screens.createReview(bookId, TargetType.Audiobook))
        }
        btnCreateGift.setOnClickListener {
            // Confirming sends CreateGift. The gift link comes back as GiftCreated news and is
            // passed to share.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.gift)
                .setMessage(R.string.create_gift_message)
                .setPositiveButton(R.string.ok) { _, _ -> viewModelFeature.accept(BookFeature.Msg.CreateGift) }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
        }
        tvServicesError.setOnClickListener {
            // The email may be null when no user is stored in prefs.
            openHelpEmail(prefs.user?.email)
        }
        btnOptions.setOnClickListener { onOptionsClick() }
        btnBuy.setOnClickListener { onBuyClick() }
        btnBuyFree.setOnClickListener { onBuyClick() }
        btnBuySubscription.setOnClickListener {
            // A subscription purchase has no book id. The result comes back through onBought,
            // which refreshes the book.
            PurchaseDialogFragment.create(SKU.UNLIMITED_SUBSCRIPTION.value, null, TargetType.Subscription).show(
                childFragmentManager,
                null
            )
        }
        btnSubscriptionInfo.setOnClickListener {
            router.navigateTo(screens.unlimitedSubscription())
        }
        btnBuyTicket.setOnClickListener {
            PurchaseDialogFragment.create(SKU.SUBSCRIPTION.value, null, TargetType.Subscription).show(
                childFragmentManager,
                null
            )
        }
        btnTicketInfo.setOnClickListener {
            router.navigateTo(screens.subscription())
        }
        // The listen and read buttons send the same message, and the feature decides what to do.
        // Opening the reader arrives later as NavigateToReader news.
        btnLister.setOnClickListener {
            analysisEventsController.bookPlayButtonClick()
            viewModelFeature.accept(BookFeature.Msg.OnReadOrListenClick)
        }
        btnRead.setOnClickListener {
            analysisEventsController.bookReadButtonClick()
            viewModelFeature.accept(BookFeature.Msg.OnReadOrListenClick)
        }
        btnAddToTicket.setOnClickListener {
            onAddToSubscriptionClick()
        }
    }

    private fun onOptionsClick() {
        // The options sheet gets a copy of the presentation data built by toMoreData. It does
        // nothing until the book is loaded.
        viewModelFeature.getState().value.bookPresentation?.let {
            MoreBottomFragment.create(it.toMoreData())
                .show(childFragmentManager, null)
        }
    }

    /**
     * This is called on every render. It acts only on the first state that has a presentation
     * while the flag is still set. An available book is opened directly; otherwise the purchase
     * dialog is offered. Removing the argument makes later renders skip it.
     */
    private fun triggerStartAction(bookPresentation: BookPresentation?) {
        if (bookPresentation != null && startAction) {
            if (bookPresentation.isAvailable) {
                viewModelFeature.accept(BookFeature.Msg.OnReadOrListenClick)
            } else {
                onBuyClick()
            }
            arguments?.remove(ARG_START_ACTION)
        }
    }

    /**
     * The when expression covers both content types, so it maps AUDIO to Audiobook and TEXT to
     * Book. The sku, bookId and price go to the purchase dialog, which reports success through
     * onBought.
     */
    private fun onBuyClick() = viewModelFeature.getState().value.bookPresentation?.let {
        PurchaseDialogFragment.create(
            it.sku, bookId, when (it.type) {
                BookContentType.AUDIO -> TargetType.Audiobook
                BookContentType.TEXT -> TargetType.Book
            }, it.price
        )
            .show(childFragmentManager, null)
    }

    /**
     * The analytics event depends on the screen's type, then the system share sheet opens with the
     * text.
     */
    private fun share(text: String) {
        if (type == TargetType.Audiobook) {
            analysisEventsController.shareButtonClick()
        } else {
            analysisEventsController.shareTextBookClick()
        }
        shareText(requireActivity(), text)
    }

    private fun onBookAddedToSubscription() {
        Snackbar
            .make(requireView(), getString(R.string.success), LENGTH_LONG)
            .maxLines(5)
            .setAction(getString(R.string.to_subscription)) {
                // Exiting first makes the subscription screen open on top of the previous screen,
                // not on top of this card.
                onBackPressed()
                router.navigateTo(screens.subscription())
            }
            .show()
    }

    /**
     * The start action is checked before binding, so it sees the newest presentation. The services
     * error shows only when services are unavailable and a loaded book is not available. With no
     * presentation, the comparison with false fails and the error stays hidden.
     */
    override fun renderState(state: BookFeature.State) {
        triggerStartAction(state.bookPresentation)
        state.bookPresentation?.let {
            onBookUpdated(it)
        }
        renderKeywords(state.keywords)
        with(viewBinding) {
            viewLoading.isVisible = state.isLoading
            stateError.isVisible = state.isErrorVisible
            btnCreateGift.isVisible = state.canBeGifted
            srlBook.isRefreshing = state.isRefreshing
            tvServicesError.isVisible = state.isServicesUnavailable && state.bookPresentation?.isAvailable == false
        }
    }

    private fun renderKeywords(keywords: List<String>) = with(viewBinding) {
        // Chips are rebuilt only when the keyword count differs from the current chip count.
        // Repeated renders of a list of the same length keep the existing chips.
        if (cgTags.childCount == keywords.size) return@with
        cgTags.removeAllViews()
        keywords.forEach {
            Chip(requireContext()).apply {
                setChipDrawable(
                    ChipDrawable.createFromAttributes(
                        requireContext(),
                        null,
                        0,
                        R.style.ElretixTheme_Chips_Tag_Book
                    )
                )
                setTextAppearanceResource(R.style.ElretixTheme_TextAppearance_Chip_Dark)
                text = it
                // The click parameter is ignored, so `it` still refers to the keyword and is
                // passed to the tag search.
                setOnClickListener { _ ->
                    if (type == TargetType.Audiobook) {
                        analysisEventsController.tagClick()
                    } else {
                        analysisEventsController.textBookTagClick()
                    }
                    router.navigateTo(screens.tagBooks(it))
                }
                cgTags.addView(this)
            }
        }
    }

    /**
     * This binds one presentation into the layout. It runs on every state that carries a book, so
     * every assignment here must be safe to repeat.
     */
    private fun onBookUpdated(book: BookPresentation) {
        val isAudio = book.type == BookContentType.AUDIO
        setupButtons(book.stateButtons)
        with(viewBinding) {
            blockReviews.btnCreateReview.isVisible = !book.isReviewWrote
            description.setData(book.description)
            // The sample button is shown only for a non-empty URL. Any non-null value, even an
            // empty one, is still passed to the player, which creates it on first call.
            btnSample.isVisible = !book.fragment.isNullOrEmpty()
            book.fragment?.let { samplePlayer.setSampleUrl(it) }
            tvAudioInfo.text = getString(
                when (book.type) {
                    // An audio book that also has text shows the combined label. Text books always
                    // show the text label.
                    BookContentType.AUDIO -> if (book.hasText) R.string.audio_and_text else R.string.audio
                    BookContentType.TEXT -> R.string.text
                }
            )
            tvBookName.text = book.title
            viewLoading.visibility = View.GONE
            nsvContent.visibility = View.VISIBLE
            tvSize.text = book.size
            tvDuration.text = book.duration
            tvDuration.isVisible = isAudio
            // The header shows a blurred copy of the cover with colorBackground as its placeholder
            // and error image. ivBookImage shows the same image sharp.
            val options = RequestOptions.bitmapTransform(BlurTransformation(65))
            ivBookHeader.load(book.imageUrl, R.color.colorBackground, R.color.colorBackground, options)
            ivBookImage.load(book.imageUrl)

            tvAuthorsTitle.isVisible = book.authors.isNotEmpty()
            tvAuthorName.isVisible = book.authors.isNotEmpty()
            // Each author's name is paired with a click action that logs the right event and opens
            // that author's screen.
            tvAuthorName.makeLinks(*book.authors.map { it.name to {
                if (type == TargetType.Audiobook) {
                    analysisEventsController.authorClick()
                } else {
                    analysisEventsController.textBookAuthorClick()
                }
                toAuthor(it.id)
            } }.toTypedArray())

            tvReader.makeLinks(
                book.actors.orEmpty() to {
                    router.navigateTo(screens.search(book.actors))
                }
            )

            tvReaderTitle.isVisible = isAudio && !book.actors.isNullOrBlank()
            tvReader.isVisible = isAudio && !book.actors.isNullOrBlank()
            tvReader.setOnClickListener { analysisEventsController.readerClick() }
            tvRating.text = book.rating.toString()
            btnLike.setIconResource(if (book.isLiked) R.drawable.ic_heart_filled else R.drawable.ic_heart)
            btnLike.text = getString(if (book.isLiked) R.string.saved else R.string.save)
            // The empty placeholder and the show-all link are mutually exclusive, based on whether
            // the loaded review list is empty.
            blockReviews.llEmpty.isVisible = book.reviews.isEmpty()
            blockReviews.tvShowAll.isVisible = book.reviews.isNotEmpty()
            reviewsAdapter.setItems(book.reviews)
        }
    }

    /**
     * A confirmation step before AddToSubscription. Success is reported as BookAddedToSubscription
     * news, which shows the snackbar.
     */
    private fun onAddToSubscriptionClick() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.adding_to_subscription))
            .setMessage(getString(R.string.are_you_sure_to_add_book_to_subscription))
            .setPositiveButton(R.string.yes) { _, _ ->
                viewModelFeature.accept(BookFeature.Msg.AddToSubscription)
            }
            .setNegativeButton(R.string.no) { _, _ ->
                // ignore
            }
            .show()
    }

    /**
     * Each button is visible only if its kind appears in the list. For the three priced kinds,
     * only the first match supplies the label, so duplicates are ignored. When no match exists,
     * the text is set to null and the button or group is hidden.
     */
    private fun setupButtons(stateButtons: List<Buttons>) = with(viewBinding) {
        btnLister.isVisible = stateButtons.any { it is Buttons.Listen }
        btnRead.isVisible = stateButtons.any { it is Buttons.Read }
        btnAddToTicket.isVisible = stateButtons.any { it is Buttons.AddToTicket }
        btnBuyFree.isVisible = stateButtons.any { it is Buttons.FreeBuy }
        stateButtons.filterIsInstance<Buttons.Buy>().firstOrNull().let {
            btnBuy.isVisible = it != null
            btnBuy.text = it?.text
        }
        stateButtons.filterIsInstance<Buttons.BuySubscription>().firstOrNull().let {
            flowBuySubscription.isVisible = it != null
            btnBuySubscription.text = it?.text
        }
        stateButtons.filterIsInstance<Buttons.BuyTicket>().firstOrNull().let {
            flowBuyTicket.isVisible = it != null
            btnBuyTicket.text = it?.text
        }
    }

    private fun toAuthor(id: Int) {
        router.navigateTo(screens.author(id))
    }

    /**
     * These are one-off events from the feature, so they are handled here rather than stored in
     * State.
     */
    override fun handleNews(news: BookFeature.News) {
        when (news) {
            is BookFeature.News.ShowMessage -> showMessage(news.message)
            is BookFeature.News.BookAddedToSubscription -> onBookAddedToSubscription()
            is BookFeature.News.GiftCreated -> share(news.link)
            is BookFeature.News.NavigateToReader -> router.navigateTo(screens.reader(bookId))
        }
    }

    /**
     * The book-bought flow runs only when the purchased sku belongs to this book. A refresh is
     * requested for every purchase, so subscription purchases also update the buttons.
     */
    override fun onBought(sku: String) {
        if (viewModelFeature.getState().value.bookPresentation?.sku == sku) {
            onBookBought()
        }
        viewModelFeature.accept(BookFeature.Msg.RefreshBook)
    }

    /**
     * After a purchase, a guest is offered registration. If a fast sale is stored, its remaining
     * seconds are computed from expired_at minus the current time in seconds.
     */
    private fun onBookBought() {
        showMessage(getString(R.string.book_bought))
        if (!prefs.isLoggedIn) RegisterRecommendationDialog().show(childFragmentManager, null)
        val lastFastSale = prefs.lastFastSale
        if (lastFastSale != null) {
            val timeArg = lastFastSale.expired_at - System.currentTimeMillis().getSecondsFromMilliseconds()

            // The dialog appears only when more than 13 seconds remain. For example, with
            // expired_at at 1000 and the current time at 700, timeArg is 300 seconds, which goes
            // through getMinutesFromSeconds into the message.
            if (timeArg > 13) {
                dashboardListener.checkFastSale()
                MaterialAlertDialogBuilder(requireContext())
                    .setTitle(getString(R.string.congratulations))
                    .setMessage(
                        getString(
                            R.string.fast_sale_activated,
                            lastFastSale.sale.toString(),
                            timeArg.getMinutesFromSeconds().toString()
                        )
                    )
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .show()
            }
        }
    }

    /**
     * This callback from a child sheet toggles the saved state through the same message as the
     * like button.
     */
    override fun onChangeSavedStateClick(bookId: Int, type: TargetType) {
        viewModelFeature.accept(BookFeature.Msg.OnLikeClick(bookId, type))
    }

    override fun onAuthorClick(author: IdName) {
        toAuthor(author.id)
    }

    /**
     * Player callbacks can arrive when no view exists. runCatching discards any exception thrown
     * by reaching the binding or setting the button.
     */
    private val samplePlayerListener = object : SamplePlayer.SamplePlayerListener {
        override fun onProgressChanged(progress: Long, total: Long) {
            kotlin.runCatching { viewBinding.btnSample.setData(total, progress) }
        }

        override fun onPlayBackStateChanged(isPlaying: Boolean) {
            kotlin.runCatching { viewBinding.btnSample.isPlaying = isPlaying }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the sample player when the fragment is destroyed, not when its view is.
        samplePlayer.destroy()
    }

    /**
     * The back button, the snackbar action and system back all leave through the router, so its
     * screen stack stays consistent.
     */
    override fun onBackPressed() {
        router.exit()
    }
}
