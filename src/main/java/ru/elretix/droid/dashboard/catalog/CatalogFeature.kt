/*
 * Drives a paged, searchable list of Selection items as an Elm-style view model feature. The
 * paginator's state and error flows are turned into messages at startup. The reducer maps each
 * paging state onto loading, error and item fields in State. Errors become a command, and the
 * command handler turns that command into a Failure news message through the error handler.
 * Load-more and search messages only send wishes to the paginator.
 */
package ru.elretix.droid.dashboard.catalog

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.catalog.CatalogFeature.Cmd
import ru.elretix.droid.dashboard.catalog.CatalogFeature.Msg
import ru.elretix.droid.dashboard.catalog.CatalogFeature.News
import ru.elretix.droid.dashboard.catalog.CatalogFeature.State
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class CatalogFeature(
    private val paginator: Paginator<Selection>,
    errorHandler: ErrorHandler,
    searchContainer: SearchContainer,
) : ViewModelFeature<State, Cmd, Msg, News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.SetPagingState -> {
                val pagingState = msg.state
                // The error screen shows only for a page error with an empty list, so a PageError
                // that still holds 3 items leaves the list visible and isErrorVisible false.
                Update(
                    state = state.copy(
                        isEmptyLoading = pagingState is Paginator.State.EmptyProgress ||
                            pagingState is Paginator.State.RefreshProgress,
                        isErrorVisible = pagingState is Paginator.State.PageError && pagingState.list.isEmpty(),
                        isNewPageLoading = pagingState is Paginator.State.NewPageProgress,
                        // While refreshing, the previously shown items stay on screen
                        items = if (pagingState is Paginator.State.RefreshProgress) state.items else pagingState.list,
                    )
                )
            }
            is Msg.SetError -> Update(cmd = Cmd.SetError(msg.throwable))
            Msg.LoadMore -> {
                // The state stays unchanged here, and new items arrive later as SetPagingState
                // from the paginator state flow.
                paginator.accept(Paginator.Wish.LoadMore())
                Update()
            }
            is Msg.OnSearch -> {
                // The query is stored before Refresh is requested, and the returned empty Update
                // leaves State untouched.
                searchContainer.query = msg.query
                paginator.accept(Paginator.Wish.Refresh())
                Update()
            }
        }
    },
    bootstrapper = setOf(
        paginator.state.map { Msg.SetPagingState(it) },
        paginator.error.map { Msg.SetError(it) },
    ),
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.SetError -> SideEffect(news = News.Failure(errorHandler.proceed(cmd.throwable)))
        }
    },
) {

    data class State(
        val isEmptyLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isNewPageLoading: Boolean = false,
        val items: List<Any> = emptyList(),
        val query: String = ""
    )

    sealed class Cmd {
        data class SetError(val throwable: Throwable) : Cmd()
    }

    sealed class Msg {
        object LoadMore : Msg()
        data class SetPagingState(val state: Paginator.State<Selection>) : Msg()
        data class SetError(val throwable: Throwable) : Msg()
        data class OnSearch(val query: String) : Msg()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }

    override fun onCleared() {
        // The paginator's coroutine context is cancelled before the base cleanup.
        paginator.coroutineContext.cancel()
        super.onCleared()
    }
}
