/*
 * Drives a book card screen as an Elm-style loop: the reducer turns each Msg into a new State and
 * an optional Cmd, and the command handler runs that Cmd against repositories, the purchase
 * handler, the gift repository or the player. It answers with follow-up Msgs and one-off News for
 * the UI. The two bootstrapper flows feed service availability and favorite changes into the same
 * reducer. Loading and refreshing flags are raised when a request starts and cleared by SetBook or
 * Error, and failures are turned into message text by errorHandler.
 */
package ru.elretix.droid.dashboard.bookcard.book

import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.bookcard.book.BookFeature.Cmd
import ru.elretix.droid.dashboard.bookcard.book.BookFeature.Msg
import ru.elretix.droid.dashboard.bookcard.book.BookFeature.News
import ru.elretix.droid.dashboard.bookcard.book.BookFeature.State
import ru.elretix.droid.dashboard.player.utils.PlayerInteractor
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookPresentation
import ru.elretix.droid.shared.entity.Buttons
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.GiftsRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

/**
 * bookId and type are fixed for the instance and used by every book-level command, except OnLike,
 * which takes its id and type from the message; AddToSubscription and CreateGift pass the literal
 * string "Audiobook" instead of type.
 */
class BookFeature(
    bookId: Int,
    type: Constants.TargetType,
    booksRepository: BooksRepository,
    changes: Changes,
    errorHandler: ErrorHandler,
    private val playerInteractor: PlayerInteractor,
    giftsRepository: GiftsRepository,
    analysisEventsController: AnalysisEventsController,
    purchaseHandler: PurchaseHandler
) : ViewModelFeature<State, Cmd, Msg, News>(
    initialState = State(bookId),
    reducer = { msg, state ->
        when (msg) {
            is Msg.GetBook -> Update(
                state.copy(isLoading = state.bookPresentation == null || msg.reload, isErrorVisible = false),
                Cmd.GetBook
            )
            is Msg.Error -> Update(
                state.copy(
                    isRefreshing = false,
                    isLoading = false,
                    // показываем ошибку, если нет модели
                    isErrorVisible = state.bookPresentation == null
                )
            )
            is Msg.SetBook -> Update(
                state.copy(
                    isRefreshing = false,
                    isLoading = false,
                    bookPresentation = msg.bookPresentation,
                    canBeGifted = msg.bookPresentation.canBeGifted,
                    keywords = msg.bookPresentation.keywords
                )
            )
            is Msg.AddToSubscription -> Update(state.copy(isLoading = true), Cmd.AddToSubscription)
            is Msg.OnReadOrListenClick -> {
                // Listen is checked first, so a book offering both Listen and Read buttons starts
                // playback; with no book loaded both checks are false and the click falls through
                // to an empty Update.
                if (state.bookPresentation?.stateButtons?.contains(Buttons.Listen) == true) {
                    Update(cmd = Cmd.Listen)
                } else if (state.bookPresentation?.stateButtons?.contains(Buttons.Read) == true) {
                    val epubUrl = state.bookPresentation?.epubUrl
                    // A null or blank epubUrl produces neither a state change nor a command; a
                    // non-blank URL goes to the command handler, which only re-emits it as
                    // NavigateToReader news.
                    if (epubUrl.isNullOrBlank()) Update() else Update(cmd = Cmd.NavigateToReaderNews(epubUrl))
                } else {
                    Update()
                }
            }
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
            is Msg.OnLikeClick -> {
                // в команду уходит состояние лайка до переключения
                val isNowFavorite = state.bookPresentation?.isLiked
                // Optimistic toggle: the flag flips at once, and the command gets the value from
                // before the flip. If no book is loaded yet, neither the state nor a command
                // changes. The command uses the message's bookId and type.
                Update(
                    state.copy(bookPresentation = state.bookPresentation?.copy(
                        isLiked = !state.bookPresentation.isLiked
                    )),
                    isNowFavorite?.let { Cmd.OnLike(msg.bookId, isNowFavorite, msg.type) }
                )
            }
            is Msg.LikesChanged -> {
                // Favorite changes arrive for every book in the app, so only an event whose id
                // equals this card's bookId and whose type is Audiobook touches isLiked; for
                // example id 7 with another type, or any other id, keeps the current presentation.
                val updatedBook = if (bookId == msg.favoriteBookDTO.id
                    && msg.favoriteBookDTO.type == Constants.TargetType.Audiobook
                ) {
                    state.bookPresentation?.copy(isLiked = msg.favoriteBookDTO.isLiked)
                } else {
                    state.bookPresentation
                }
                Update(state.copy(bookPresentation = updatedBook))
            }
            is Msg.CreateGift -> Update(state.copy(isLoading = true), Cmd.CreateGift)
            // Refresh raises isRefreshing but not isLoading, so a pull-to-refresh does not switch
            // the screen to its full loading state; SetBook or Error lowers the flag again.
            Msg.RefreshBook -> Update(state.copy(isRefreshing = true), Cmd.RefreshBook)
            is Msg.SetServicesUnavailableState -> Update(state.copy(isServicesUnavailable = msg.isServicesUnavailable))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.GetBook -> runCatching { booksRepository.getBook(bookId, type) }.fold(
                onSuccess = { SideEffect(Msg.SetBook(it)) },
                onFailure = { SideEffect(Msg.Error, News.ShowMessage(errorHandler.proceed(it))) }
            )
            is Cmd.AddToSubscription -> runCatching { purchaseHandler.addBookToSubscription(bookId, "Audiobook") }.fold(
                onSuccess = {
                    analysisEventsController.globalPurchase()
                    SideEffect(Msg.RefreshBook, News.BookAddedToSubscription)
                },
                onFailure = { SideEffect(Msg.Error, News.ShowMessage(errorHandler.proceed(it))) }
            )
            is Cmd.Listen -> {
                // The player is prepared with this card's bookId before play is called; the
                // command returns an empty SideEffect, so the state is not changed afterwards.
                playerInteractor.prepare(bookId)
                playerInteractor.play()
                SideEffect()
            }
            is Cmd.OnLike -> runCatching { booksRepository.favoriteBook(cmd.bookId, cmd.isNowFavorite, cmd.type) }.fold(
                onSuccess = { SideEffect() },
                onFailure = { SideEffect(news = News.ShowMessage(errorHandler.proceed(it))) }
            )
            is Cmd.CreateGift -> runCatching { giftsRepository.createGift(bookId, "Audiobook") }.fold(
                onSuccess = { SideEffect(Msg.StopLoading, News.GiftCreated(it)) },
                onFailure = { SideEffect(Msg.StopLoading, News.ShowMessage(errorHandler.proceed(it))) }
            )
            // Refresh calls getBookFromApi, while GetBook calls getBook; a successful
            // AddToSubscription also dispatches RefreshBook, so the card reloads through this path
            // after a purchase.
            Cmd.RefreshBook -> runCatching { booksRepository.getBookFromApi(bookId, type) }.fold(
                onSuccess = { SideEffect(Msg.SetBook(it)) },
                onFailure = { SideEffect(Msg.Error, News.ShowMessage(errorHandler.proceed(it))) }
            )
            is Cmd.ShowMessage -> SideEffect(news = News.ShowMessage(cmd.message))
            is Cmd.NavigateToReaderNews -> SideEffect(news = News.NavigateToReader(cmd.epubUrl))
        }
    },
    bootstrapper = setOf(
        purchaseHandler.isServicesUnavailableFlow().map { Msg.SetServicesUnavailableState(it) },
        changes.favoritesChangedFlow.map { Msg.LikesChanged(it) }
    )
) {
    // Runs once per feature instance at construction, so the analytics event fires each time a new
    // BookFeature is created, not on every reload.
    init {
        analysisEventsController.bookCardShowed()
    }

    // isLoading starts true so the first screen shows progress before any GetBook; canBeGifted and
    // keywords are copied out of bookPresentation on every SetBook and otherwise keep their
    // defaults.
    data class State(
        val bookId: Int,
        val isRefreshing: Boolean = false,
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val bookPresentation: BookPresentation? = null,
        val isServicesUnavailable: Boolean = false,
        val canBeGifted: Boolean = false,
        val keywords: List<String> = listOf()
    )

    // Messages come from three places: UI actions, results returned by the command handler, and
    // the bootstrapper flows.
    sealed class Msg {
        data class GetBook(val reload: Boolean = false) : Msg()
        data class SetBook(val bookPresentation: BookPresentation) : Msg()
        data class SetServicesUnavailableState(val isServicesUnavailable: Boolean) : Msg()

        /**
         * Carries its own bookId and type, which are passed unchanged into Cmd.OnLike rather than
         * the feature's constructor values.
         */
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class LikesChanged(val favoriteBookDTO: FavoriteBookDTO) : Msg()

        object AddToSubscription : Msg()
        object OnReadOrListenClick : Msg()
        object StopLoading : Msg()
        object CreateGift : Msg()
        object Error : Msg()
        object RefreshBook : Msg()
    }

    // One-off events for the UI, emitted only from the command handler alongside or instead of a
    // follow-up message.
    sealed class News {
        data class ShowMessage(val message: String) : News()
        data class NavigateToReader(val epubUrl: String) : News()
        /**
         * link holds the value returned by giftsRepository.createGift on success.
         */
        data class GiftCreated(val link: String) : News()
        object BookAddedToSubscription : News()
    }

    // ShowMessage and NavigateToReaderNews do no work of their own and only turn their payload
    // into News; the other commands call repositories, the purchase handler or the player.
    sealed class Cmd {
        object GetBook : Cmd()
        data class ShowMessage(val message: String) : Cmd()
        data class OnLike(val bookId: Int, val isNowFavorite: Boolean, val type: Constants.TargetType) : Cmd()
        data class NavigateToReaderNews(val epubUrl: String) : Cmd()
        object RefreshBook : Cmd()
        object AddToSubscription : Cmd()
        object Listen : Cmd()
        object CreateGift : Cmd()
    }
}
