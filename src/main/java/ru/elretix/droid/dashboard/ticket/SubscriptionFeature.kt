/*
 * Runs the subscription screen as an ELM-style feature: the reducer turns each Msg into a new
 * State and an optional Cmd, and the command handler runs repository and billing calls and maps
 * their results back into a Msg and/or News. The paginator's state flow and the billing services'
 * availability flow are mapped into Msgs as outside input. Msg.Init, passed in the constructor's
 * message set, marks loading and triggers GetIsBought, whose result (SetTickets or Error) clears
 * loading. Like clicks update the bestseller list at once and are then sent to the repository.
 */
package ru.elretix.droid.dashboard.ticket

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.Ticket
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.nullIf

class SubscriptionFeature(
    private val paginator: Paginator<BookItemNetwork>,
    purchaseRepository: PurchaseRepository,
    purchaseHandler: PurchaseHandler,
    analysisEventsController: AnalysisEventsController,
    errorHandler: ErrorHandler,
    booksRepository: BooksRepository
) : ViewModelFeature<SubscriptionFeature.State, SubscriptionFeature.Cmd, SubscriptionFeature.Msg, SubscriptionFeature.News>(
    State(),
    setOf(Msg.Init),
    { msg, state ->
        when (msg) {
            is Msg.Init -> Update(state.copy(isLoading = true), Cmd.GetIsBought)
            is Msg.SetPagingState -> Update(
                state.copy(
                    isNewPageLoading = msg.state is Paginator.State.NewPageProgress,
                    bestsellers = msg.state.list
                )
            )
            is Msg.LoadMore -> {
                // The reducer changes no state here; pages loaded by the paginator come back
                // through its state flow as SetPagingState.
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.SetTickets -> {
                // Booking slots come from the ticket's purchases: the first type-1 purchase fills
                // the showcase slot, and the first and second type-2 purchases fill the personal
                // slots. Each slot becomes null when the ticket is inactive.
                val ticket = msg.ticket
                val isExists = ticket.isActive()
                // booksBalance is 3 minus the purchase count, so one purchase gives 2. A null
                // purchase list gives 0, and an expired_at of null becomes 0L.
                val purchases = ticket.purchases
                // purchase type 1 is the showcase book, type 2 are the personal picks
                val state1 = state.copy(
                    isLoading = false,
                    skuDetails = msg.skuDetails,
                    bookFromShowcase = purchases?.firstOrNull { it.ticket_purchase_type == 1 }
                        ?.nullIf { !ticket.isActive() },
                    firstBookFromPersonal = purchases?.filter { it.ticket_purchase_type == 2 }
                        ?.getOrNull(0)?.nullIf { !ticket.isActive() },
                    secondBookFromPersonal = purchases?.filter { it.ticket_purchase_type == 2 }
                        ?.getOrNull(1)?.nullIf { !ticket.isActive() },
                    isSubscriptionExists = isExists,
                    booksBalance = 3 - (purchases?.size ?: 3),
                    subDate = ticket.expired_at ?: 0L
                )
                // No command follows, so the screen waits for the next message.
                Update(state1)
            }
            is Msg.Error -> Update(state.copy(isLoading = false, isErrorVisible = true))
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
            is Msg.SetServicesUnavailableState -> Update(
                state.copy(isServicesUnavailable = msg.isServicesUnavailable)
            )
            is Msg.OnLikeClick -> {
                // Matches on both id and type. With no match the click is ignored.
                val like = state.bestsellers.firstOrNull { it.match(msg.bookId, msg.type) }
                if (like == null) Update() else {
                    // Flips the like in state before the request finishes. The command carries
                    // like.isLiked as read before the flip.
                    Update(
                        state.copy(
                            bestsellers = state.bestsellers.changeLikeStateById(
                                FavoriteBookDTO(
                                    like.bookId,
                                    !like.isLiked,
                                    like.type
                                )
                            )
                        ),
                        Cmd.OnLike(msg.bookId, like.isLiked, like.type)
                    )
                }
            }
        }
    },
    { cmd ->
        when (cmd) {
            is Cmd.GetIsBought -> runCatching {
                // Both calls run inside one runCatching, so a failure in either one yields
                // Msg.Error, which hides the loader and shows the error, plus a Failure news item
                // with the handler's message.
                val ticket = purchaseRepository.getSubscriptionTickets()
                // Queries the subscription product with the "subs" type. The result may be null
                // and is stored as is.
                val skuDetail = purchaseHandler.getSkuDetail(PurchaseClient.SKU.SUBSCRIPTION.value, "subs")
                ticket to skuDetail
            }.fold(
                onSuccess = { SideEffect<Msg, News>(Msg.SetTickets(it.first, it.second)) },
                onFailure = { SideEffect<Msg, News>(Msg.Error, News.Failure(errorHandler.proceed(it))) }
            )
            is Cmd.OnLike -> runCatching {
                // On failure only News is emitted and no Msg, so the optimistic like state set by
                // the reducer is not reverted.
                booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type)
            }.fold(
                onSuccess = { SideEffect<Msg, News>() },
                onFailure = { SideEffect<Msg, News>(null, News.Failure(errorHandler.proceed(it))) }
            )
        }
    },
    setOf(
        paginator.state.map { Msg.SetPagingState(it) },
        purchaseHandler.isServicesUnavailableFlow().map { Msg.SetServicesUnavailableState(it) },
    )
) {

    // Defaults describe a screen that is loading with no ticket data, no slots filled and a zero
    // balance.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isServicesUnavailable: Boolean = false,
        val skuDetails: SkuDetails? = null,
        val isNewPageLoading: Boolean = false,
        val bestsellers: List<BookItemNetwork> = listOf(),
        val bookFromShowcase: BookNetwork? = null,
        val firstBookFromPersonal: BookNetwork? = null,
        val secondBookFromPersonal: BookNetwork? = null,
        val isSubscriptionExists: Boolean = false,
        val isLoaded: Boolean = false,
        val booksBalance: Int = 0,
        val subDate: Long = 0
    ) {
        /**
         * Holds only when all three slots are set, which after SetTickets requires an active
         * ticket.
         */
        val isAllBooksSelected get() = bookFromShowcase != null && firstBookFromPersonal != null && secondBookFromPersonal != null
    }

    // Messages come from the UI, from the command results and from the two mapped flows.
    sealed class Msg {
        object Init : Msg()
        data class SetPagingState(val state: Paginator.State<BookItemNetwork>) : Msg()
        object LoadMore : Msg()
        object Error : Msg()
        data class SetTickets(val ticket: Ticket, val skuDetails: SkuDetails?) : Msg()
        object StopLoading : Msg()
        data class SetServicesUnavailableState(val isServicesUnavailable: Boolean) : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
    }

    // Side-effect requests returned by the reducer and run by the command handler.
    sealed class Cmd {
        object GetIsBought : Cmd()
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
    }

    // One-off events for the view. Failure carries the text produced by the error handler.
    sealed class News {
        data class Failure(val message: String) : News()
    }

    init {
        // Logs the screen-open event each time the feature is constructed.
        analysisEventsController.subscriptionOpened()
    }

    override fun onCleared() {
        // Cancels the paginator's coroutines before the base cleanup, so no page loads continue
        // after the ViewModel is cleared.
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}
