/*
 * Shows the subscription screen: buy buttons that carry the store price, a horizontal paged list
 * of bestsellers, and three slots for chosen books whose taps lead to selection screens or to a
 * purchase prompt. Each state from the view model goes to renderState, which sets visibility,
 * text, images and click handlers from that snapshot. Taps and purchase results go back to the
 * view model as messages. The price-bearing dialog shown to non-subscribers is stored by
 * renderSku, so it is only built once store details have arrived.
 */
package ru.elretix.droid.dashboard.ticket

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.github.terrakok.cicerone.Router
import com.rerekt.rekukler.dsl.configure
import com.rerekt.rekukler.dsl.dividerItemDecoration
import com.rerekt.rekukler.dsl.linearLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.dashboard.databinding.FragmentSubscriptionBinding
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.list_delegates.horizontalLoading
import ru.elretix.droid.shared.list_delegates.smallBook
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.fragments.ElmFragment
import ru.elretix.droid.shared.ui.base.paginator.PaginatorRecyclerAdapter
import ru.elretix.droid.shared.utils.AppParentStateController
import ru.elretix.droid.shared.utils.getDp
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds
import ru.elretix.droid.shared.utils.load
import ru.elretix.droid.shared.utils.openHelpEmail
import ru.elretix.droid.shared.utils.openLink
import ru.elretix.droid.shared.utils.delegates.viewBinding
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFragment

/**
 * Besides rendering state, it receives onBought from the purchase dialog and onNeedSubscription
 * and openSelection through NeedSubscriptionListener.
 */
class SubscriptionFragment : ElmFragment<SubscriptionFeature.State, SubscriptionFeature.News>(R.layout.fragment_subscription),
    NeedSubscriptionListener,
    PurchaseDialogFragment.Listener {

    private val viewBinding: FragmentSubscriptionBinding by viewBinding(FragmentSubscriptionBinding::bind)
    /**
     * The view model is resolved through Koin on first access and reused for the fragment's
     * lifetime.
     */
    override val viewModelFeature: SubscriptionFeature by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<SubscriptionFeature>()
    }
    private val analysisEventsController by inject<AnalysisEventsController>()
    private val prefs by inject<Prefs>()
    private val router by inject<Router>()
    private val appParentStateController by inject<AppParentStateController>()
    /**
     * Stays a no-op until renderSku runs, so a non-subscriber tapping a book slot before store
     * details load sees nothing happen.
     */
    private var needSubscriptionDialogListener: () -> Unit = {}

    /**
     * Built lazily so the click lambdas can reach the injected router and the view model; rows use
     * the small-book delegate plus a loading delegate for the page footer.
     */
    private val bestsellersAdapter by lazy {
        PaginatorRecyclerAdapter(arrayOf(
            smallBook(onClick = { bookId, title, type ->
                analysisEventsController.bookClickPrepage("Абонемент")
                router.navigateTo(screens.book(bookId, targetType = type))
            }, onLikeClicked = { bookId, type ->
                viewModelFeature.accept(SubscriptionFeature.Msg.OnLikeClick(bookId, type))
            }),
            horizontalLoading()
        ), nextPageCallback = {
            viewModelFeature.accept(SubscriptionFeature.Msg.LoadMore)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is wired to its adapter before any state is rendered into it.
        initBestsellersRecycler()
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        // Pulling to refresh on the error view restarts loading from scratch with Init.
        viewBinding.stateError.setOnRefreshListener {
            viewModelFeature.accept(SubscriptionFeature.Msg.Init)
        }
        with(viewBinding) {
            btnBuyHeader.setOnClickListener { buy() }
            btnBuyBottom.setOnClickListener { buy() }
            btnBuyCenter.setOnClickListener { buy() }
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        viewBinding.tvHelp.setOnClickListener { openHelpEmail(prefs.user?.email) }
        viewBinding.tvPolicy.setOnClickListener {
            openLink(requireContext(), "https://bookservice.example/confidential")
        }
        viewBinding.tvServicesError.setOnClickListener { openHelpEmail(prefs.user?.email) }
    }

    /**
     * Puts the store price into the description and all three buy buttons, and stores a dialog
     * builder that reuses the same price.
     */
    private fun renderSku(skuDetails: SkuDetails) {
        viewBinding.tvDescription.text = getString(
            R.string.subscription_description_first,
            skuDetails.price
        )

        viewBinding.btnBuyHeader.text = getString(R.string.buy_abonement_for, skuDetails.price)
        viewBinding.btnBuyCenter.text = getString(R.string.buy_abonement_for, skuDetails.price)
        viewBinding.btnBuyBottom.text = getString(R.string.buy_abonement_for, skuDetails.price)
        // Captures this skuDetails, so the dialog always shows the price from the latest rendered
        // state.
        needSubscriptionDialogListener = {
            NeedSubscriptionDialog.create(skuDetails.price)
                .show(childFragmentManager, null)
        }
    }

    /**
     * Logs the tap, then opens the purchase dialog for the subscription SKU; its result returns
     * through onBought.
     */
    private fun buy() {
        analysisEventsController.buySubscriptionClicked()
        PurchaseDialogFragment.create(PurchaseClient.SKU.SUBSCRIPTION.value, targetType =  Constants.TargetType.Subscription)
            .show(childFragmentManager, null)
    }

    private fun showNeedSubscription() {
        needSubscriptionDialogListener()
    }

    private fun initBestsellersRecycler() {
        viewBinding.rvBestsellers.configure(bestsellersAdapter) {
            linearLayout { orientation = LinearLayoutManager.HORIZONTAL }
            dividerItemDecoration(8.getDp(), 0)
        }
    }

    /**
     * Runs for every new state, so the click listeners below are set again each time and act on
     * the values of that snapshot.
     */
    override fun renderState(state: SubscriptionFeature.State) {
        with(state) {
            // When skuDetails is null the earlier buy texts and dialog builder stay in place.
            skuDetails?.let { renderSku(it) }

            bestsellersAdapter.updatePagingList(bestsellers, isNewPageLoading)

            viewBinding.viewLoading.isVisible = isLoading
            viewBinding.stateError.isVisible = isErrorVisible
            // The header card is hidden while loading, once a subscription exists, or when the
            // services are unavailable.
            viewBinding.cvHeader.isVisible = !isServicesUnavailable && !isSubscriptionExists && !isLoading
            viewBinding.cvEconom.isVisible = !isServicesUnavailable

            // subDate and booksBalance are shown even when no subscription exists; the card
            // holding them is hidden in that case.
            viewBinding.tvSubscribtionTimeText.text = getPrettyDate(subDate, booksBalance)
            with (viewBinding.ivChosenFirst) {
                setOnClickListener {
                    if (isSubscriptionExists) {
                        // A slot that already has a book does nothing on tap for a subscriber;
                        // only an empty slot leads to the showcase tab.
                        if (bookFromShowcase == null) {
                            analysisEventsController.showcaseBooksClicked()
                            router.backTo(screens.dashboard())
                            appParentStateController.selectTabById(R.id.dashboard_item_showcase)
                        }
                    } else {
                        showNeedSubscription()
                    }
                }
            }
            with (viewBinding.ivChosenSecond) {
                setOnClickListener {
                    if (isSubscriptionExists) {
                        // The second and third slots check separate personal books, but both lead
                        // to the editors' choice list.
                        if (firstBookFromPersonal == null) {
                            analysisEventsController.selectionBooksClicked()
                            toEditorsChoice()
                        }
                    } else {
                        showNeedSubscription()
                    }
                }
            }
            with (viewBinding.ivChosenThird) {
                setOnClickListener {
                    if (isSubscriptionExists) {
                        if (secondBookFromPersonal == null) {
                            analysisEventsController.selectionBooksClicked()
                            toEditorsChoice()
                        }
                    } else {
                        showNeedSubscription()
                    }
                }
            }
            // Set again below with the same inputs, so the later assignment is the one that
            // counts.
            viewBinding.btnChooseBooks.isVisible = !isAllBooksSelected && !isServicesUnavailable
            viewBinding.btnChooseBooks.setOnClickListener {
                if (isSubscriptionExists) {
                    router.backTo(screens.dashboard())
                    appParentStateController.selectTabById(R.id.dashboard_item_showcase)
                } else {
                    showNeedSubscription()
                }
            }
            // The connecting indicator stays up while store details are missing, unless the
            // services are known to be unavailable.
            viewBinding.viewConnectingToServices.root.isVisible = skuDetails == null && !isServicesUnavailable
            viewBinding.tvServicesError.isVisible = isServicesUnavailable
            viewBinding.cvYourSubscription.isVisible = isSubscriptionExists

            // All three buy buttons share one rule: shown only with a price known, no
            // subscription, and services available.
            viewBinding.btnBuyCenter.isVisible = !isServicesUnavailable && !isSubscriptionExists && skuDetails != null
            viewBinding.btnBuyBottom.isVisible = !isServicesUnavailable && !isSubscriptionExists && skuDetails != null
            viewBinding.btnBuyHeader.isVisible = !isServicesUnavailable && !isSubscriptionExists && skuDetails != null

            viewBinding.btnChooseBooks.isVisible = !isServicesUnavailable && !isAllBooksSelected

            // A null book or picture gives the placeholder; covers are center-cropped and rounded
            // by 7 dp.
            with (viewBinding.ivChosenFirst) {
                load(bookFromShowcase?.pictures?.original, placeholder = R.drawable.ic_choose_book_placeholder,
                        requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(7.getDp())))
            }
            with (viewBinding.ivChosenSecond) {
                load(firstBookFromPersonal?.pictures?.original, placeholder = R.drawable.ic_choose_book_placeholder,
                    requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(7.getDp())))
            }
            with (viewBinding.ivChosenThird) {
                load(secondBookFromPersonal?.pictures?.original, placeholder = R.drawable.ic_choose_book_placeholder,
                    requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(7.getDp())))
            }
        }
    }

    /**
     * Any completed purchase triggers a full reload with Init, not a local update, so the
     * subscription card comes from fresh state.
     */
    override fun onBought(sku: String) {
        viewModelFeature.accept(SubscriptionFeature.Msg.Init)
    }

    /**
     * Only 0 and 1 have their own word form; every other count, such as 2, 5 or 21, takes the
     * third form.
     */
    private fun getPrettyDate(subDate: Long, booksCount: Int): CharSequence {
        // Russian word form for the number of books
        val bookString = when (booksCount) {
            0 -> "книг"
            1 -> "книга"
            else -> "книги"
        }

        // subDate is in seconds and is converted to milliseconds before formatting, with day, full
        // month name and year in the device locale.
        return getString(
            R.string.subscription_text,
            SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(subDate.getMillisecondsFromSeconds())),
            booksCount,
            bookString
        )
    }

    /**
     * Failures from the view model show up only as a message; the visible state stays unchanged.
     */
    override fun handleNews(news: SubscriptionFeature.News) {
        when (news) {
            is SubscriptionFeature.News.Failure -> showMessage(news.message)
        }
    }

    override fun onBackPressed() {
        router.exit()
    }

    override fun onNeedSubscription() {
        buy()
    }

    private fun toEditorsChoice() {
        // Leaves this screen first, so the editors' choice list opens in its place rather than on
        // top of it.
        router.exit()
        router.navigateTo(screens.booksList(
            BookListType.EditorsChoice,
            getString(R.string.editors_choice)))
    }

    /**
     * Called from outside this class through the listener, and logs the same event as tapping an
     * empty personal slot.
     */
    override fun openSelection() {
        analysisEventsController.selectionBooksClicked()
        toEditorsChoice()
    }

    companion object {
        /**
         * Takes no arguments; the screen loads everything it needs through its view model.
         */
        fun create(): SubscriptionFragment {
            return SubscriptionFragment()
        }
    }
}
