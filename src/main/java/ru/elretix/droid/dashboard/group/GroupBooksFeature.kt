/*
 * Runs a screen for one group of books in a message, command and state loop. Messages go through
 * the reducer, which returns a new State and at most one command. The command handler calls the
 * group and book repositories and answers with follow-up messages or Failure news. Paging runs
 * separately: the paginator's state and error flows are mapped into messages at bootstrap, and the
 * reducer drives it through wishes. The paginator and GroupFilterContainer are shared with that
 * paging source, so filter and query changes are written to the container before a refresh is
 * requested.
 */
package ru.elretix.droid.dashboard.group

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.group.filters.GroupFilterContainer
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.FavoriteBookDTO
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.Group
import ru.elretix.droid.shared.entity.changeLikeStateById
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.GroupsRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

/**
 * Init is queued at creation, so the group header load starts at once. Any book list is filled
 * only through paginator emissions.
 */
class GroupBooksFeature(
    groupId: Int,
    groupsRepository: GroupsRepository,
    booksRepository: BooksRepository,
    errorHandler: ErrorHandler,
    private val paginator: Paginator<BookItemNetwork>,
    changes: Changes,
    groupFilterContainer: GroupFilterContainer
) : ViewModelFeature<GroupBooksFeature.State, GroupBooksFeature.Cmd, GroupBooksFeature.Msg, GroupBooksFeature.News>(
    initialState = State(),
    initialMessages = setOf(Msg.Init),
    reducer = { msg, state ->
        when (msg) {
            is Msg.Init -> Update(
                state = state.copy(isLoading = true, isErrorVisible = false),
                cmd = Cmd.GetAuthor
            )
            is Msg.SetError -> Update(
                cmd = Cmd.SetError(msg.throwable)
            )
            is Msg.SetPagingState -> Update(
                state = state.copy(
                    isLoading = msg.state is Paginator.State.EmptyProgress || msg.state is Paginator.State.RefreshProgress,
                    isNewPageLoading = msg.state is Paginator.State.NewPageProgress,
                    isEmpty = msg.state is Paginator.State.Empty,
                    books = msg.state.list
                )
            )
            is Msg.InitError -> Update(state = state.copy(isLoading = false, isErrorVisible = true))
            is Msg.LoadMore -> {
                // Reducer code calls the paginator directly and returns an empty Update. The next
                // page arrives later as a SetPagingState message.
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.SetGroup -> Update(
                state = state.copy(
                    title = msg.group.title,
                    isSubscribed = msg.isSubscribed,
                    isSubscribeVisible = msg.group.subtype == "Series",
                    isFilterVisible = msg.group.subtype.contains("genre", true),
                    isLoading = false
                )
            )
            is Msg.ChangeSubscribedState -> Update(
                state = state.copy(isLoading = true),
                cmd = state.run { if (isSubscribed) Cmd.Unsubscribe else Cmd.Subscribe }
            )
            is Msg.StopLoading -> Update(state = state.copy(isLoading = false))
            is Msg.SubscribeStateChanged -> Update(
                state = state.copy(
                    isLoading = false,
                    isSubscribed = !state.isSubscribed
                )
            )
            is Msg.OnLikeClick -> {
                // A book is found by both id and type, so equal ids of different target types do
                // not clash. If nothing matches, the elvis branch returns an empty Update and no
                // command.
                val book = state.books.find { it.match(msg.bookId, msg.type) }
                book?.let {
                    // The like is flipped in the list first, so the UI changes before the
                    // repository call finishes.
                    val newBooks = state.books.changeLikeStateById(
                        FavoriteBookDTO(it.bookId, !it.isLiked, it.type)
                    )
                    // The command carries the book's like flag from before the flip. A repository
                    // failure only emits Failure news and does not roll back the list.
                    Update(state.copy(books = newBooks), Cmd.OnLike(msg.bookId, it.isLiked, it.type))
                } ?: Update()
            }
            is Msg.OnFiltersSelected -> {
                // Lists are compared by element equality. Picking the same filters again skips
                // both the container write and the refresh.
                if (groupFilterContainer.filters == msg.filters) {
                    Update()
                } else {
                    // The container is written before the refresh wish, so the refresh can read
                    // the new filters.
                    groupFilterContainer.filters = msg.filters
                    paginator.accept(Paginator.Wish.Refresh())
                    Update(state = state.copy(filters = msg.filters))
                }
            }
            is Msg.OnQueryChanged -> {
                // Unlike filters, a query change always refreshes, even if the text is unchanged.
                groupFilterContainer.query = msg.query
                paginator.accept(Paginator.Wish.Refresh())
                Update(state = state.copy(query = msg.query))
            }
        }
    },
    commandHandler = { command ->
        when (command) {
            is Cmd.GetAuthor -> runCatching {
                // Follow state is fetched before the group itself. If either call throws,
                // runCatching gives null and the screen shows InitError.
                val isSubscribed = groupsRepository.getIsGroupFollowed(groupId)
                groupsRepository.getGroup(groupId) to isSubscribed
            }.getOrNull()?.let { (group, isSubscribed) ->
                SideEffect(msg = Msg.SetGroup(group, isSubscribed))
            } ?: SideEffect(msg = Msg.InitError)
            is Cmd.SetError -> SideEffect(
                news = News.Failure(errorHandler.proceed(command.throwable))
            )
            is Cmd.Subscribe -> runCatching {
                // The changes notifier runs only after follow succeeds. If either call throws,
                // loading stops and Failure news is sent with the handler's message.
                groupsRepository.follow(groupId)
                changes.onSubscribeStateChanged()
            }.fold(
                onSuccess = { SideEffect(msg = Msg.SubscribeStateChanged) },
                onFailure = { e ->
                    SideEffect(
                        msg = Msg.StopLoading,
                        news = News.Failure(errorHandler.proceed(e))
                    )
                }
            )
            is Cmd.Unsubscribe -> runCatching {
                // This mirrors Subscribe. On success the reducer flips isSubscribed locally and
                // does not re-read it from the server.
                groupsRepository.unfollow(groupId)
                changes.onSubscribeStateChanged()
            }.fold(
                onSuccess = { SideEffect(msg = Msg.SubscribeStateChanged) },
                onFailure = { e ->
                    SideEffect(
                        msg = Msg.StopLoading,
                        news = News.Failure(errorHandler.proceed(e))
                    )
                }
            )
            is Cmd.OnLike -> runCatching {
                // Success needs no state change, because the reducer already updated the list
                // optimistically.
                booksRepository.favoriteBook(command.bookId, command.isNowFavorite, command.type)
            }.fold(
                onSuccess = { SideEffect() },
                onFailure = { e -> SideEffect(news = News.Failure(errorHandler.proceed(e))) }
            )
        }
    },
    bootstrapper = setOf(
        paginator.state.map { Msg.SetPagingState(it) },
        paginator.error.map { Msg.SetError(it) }
    )
) {

    // isLoading starts true to match Init's first update. isSubscribeVisible is true only when the
    // subtype is exactly "Series". isFilterVisible is true when the subtype contains "genre" in
    // any case, so "Genre" qualifies.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isNewPageLoading: Boolean = false,
        val isEmpty: Boolean = false,
        val books: List<BookItemNetwork> = emptyList(),
        val query: String = "",
        val title: String? = null,
        val isSubscribed: Boolean = false,
        val isSubscribeVisible: Boolean = false,
        val isFilterVisible: Boolean = false,
        val filters: List<Filter> = emptyList()
    )

    // Most messages come from the UI or from command results. SetPagingState and SetError come
    // only from the bootstrapper flows over the paginator.
    sealed class Msg {
        object Init : Msg()
        data class SetGroup(val group: Group, val isSubscribed: Boolean) : Msg()
        object InitError : Msg()
        data class SetError(val throwable: Throwable) : Msg()
        object LoadMore : Msg()
        data class SetPagingState(val state: Paginator.State<BookItemNetwork>) : Msg()
        object ChangeSubscribedState : Msg()
        object StopLoading : Msg()
        object SubscribeStateChanged : Msg()
        data class OnLikeClick(val bookId: Int, val type: Constants.TargetType) : Msg()
        data class OnFiltersSelected(val filters: List<Filter>) : Msg()
        data class OnQueryChanged(val query: String) : Msg()
    }

    // Each command here has a matching branch in the command handler, and every branch ends in a
    // SideEffect.
    sealed class Cmd {
        object GetAuthor : Cmd()
        data class SetError(val throwable: Throwable) : Cmd()
        object Subscribe : Cmd()
        object Unsubscribe : Cmd()
        data class OnLike(
            val bookId: Int,
            val isNowFavorite: Boolean,
            val type: Constants.TargetType
        ) : Cmd()
    }

    // News carries one-shot events to the view. Failure holds a message string already produced by
    // ErrorHandler.proceed.
    sealed class News {
        data class Failure(val message: String) : News()
    }

    // The paginator's coroutine context is cancelled before super.onCleared, so paging work stops
    // with this feature.
    override fun onCleared() {
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}
