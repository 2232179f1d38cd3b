/*
 * Loads a list page by page through the supplied getPage function, publishes each step as a State
 * on a StateFlow, and also emits load failures on a separate error flow. Requests arrive as Wish
 * values through accept, either from the caller or from bootstrapper flows collected at
 * construction. LoadMore and Refresh each launch a coroutine that reads the current state once,
 * publishes a progress state, calls getPage, and then publishes a result state chosen by
 * setSuccessState. ModifyItem rewrites items in place. The state that was read decides which page
 * is requested: the page after the last loaded one, page 1, or the page that last failed.
 */
package ru.elretix.droid.shared.ui.base.elm

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect

/**
 * getPage runs with the launched coroutine's scope as receiver and gets a page number counted from
 * 1 and the page size. Any exception it throws becomes a PageError state. With
 * isAutoLoadFirstPageEnabled, page 1 is requested at construction; otherwise nothing loads until a
 * LoadMore or Refresh wish arrives.
 */
open class Paginator<T>(
    private val getPage: suspend CoroutineScope.(pageNumber: Int, pageSize: Int) -> List<T>,
    bootstrapper: Set<Flow<Wish<T>>> = emptySet(),
    isAutoLoadFirstPageEnabled: Boolean = true,
) : CoroutineScope {

    /**
     * The coroutines launched here share one SupervisorJob, so a failure in one does not cancel the
     * others, and cancelling this scope stops them all.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * This flow has no replay and no buffer. An error emitted while nobody collects is dropped,
     * and while collectors exist each emit waits until they have taken it.
     */
    private val errorFlow = MutableSharedFlow<Throwable>()
    val error: SharedFlow<Throwable>
        get() = errorFlow.asSharedFlow()

    /**
     * LoadMore and Refresh are plain classes without equals, so two instances never compare equal.
     * ModifyItem compares its two functions by reference.
     */
    sealed class Wish<T> {
        class LoadMore<T> : Wish<T>()
        class Refresh<T> : Wish<T>()
        data class ModifyItem<T>(
            val matcher: (T) -> Boolean,
            val modify: (item: T) -> T,
        ) : Wish<T>()
    }

    /**
     * list gives the items of any state, and it is empty for the states without a data field. Null
     * is the starting state. Empty means a load that replaced the list returned no items. FullData
     * means the last page came back shorter than requested, and LoadMore does nothing from it.
     */
    sealed class State<T>(val list: List<T>) {
        class Null<T> : State<T>(emptyList())
        class EmptyProgress<T> : State<T>(emptyList())
        /**
         * loadingPageNumber is the page being fetched. When the request ends, it becomes
         * loadedPageNumber or errorPageNumber.
         */
        data class NewPageProgress<T>(val data: List<T>, val loadingPageNumber: Int) : State<T>(data)
        data class RefreshProgress<T>(val data: List<T>) : State<T>(data)
        data class Data<T>(val data: List<T>, val loadedPageNumber: Int) : State<T>(data)
        data class FullData<T>(val data: List<T>, val loadedPageNumber: Int) : State<T>(data)
        /**
         * errorPageNumber is the page that a later LoadMore or Refresh requests again. data keeps
         * the items that were shown when the request failed.
         */
        data class PageError<T>(
            val data: List<T>,
            val errorPageNumber: Int,
            val throwable: Throwable
        ) : State<T>(data)

        class Empty<T> : State<T>(emptyList())
    }

    /**
     * Both values are 15, so a page counts as the last one exactly when it returns fewer items
     * than were requested.
     */
    companion object {
        private const val PAGE_SIZE = 15
        private const val MIN_NO_LOAD_LIMIT = 15
    }

    /**
     * Null is the starting value, so a LoadMore at construction requests page 1.
     */
    private val stateFlow = MutableStateFlow<State<T>>(State.Null())
    val state: StateFlow<State<T>>
        get() = stateFlow

    init {
        launch { stateFlow.emit(State.Null()) }
        if (isAutoLoadFirstPageEnabled)
            loadMore()

        // Each bootstrapper flow is collected in its own coroutine until it completes or the scope
        // is cancelled. Every wish it emits goes through accept, so an override of accept also
        // sees these wishes.
        bootstrapper.forEach { c ->
            launch {
                c.collect { w -> accept(w) }
            }
        }
    }

    /**
     * LoadMore and Refresh return at once after launching their coroutine. ModifyItem has finished
     * by the time accept returns.
     */
    open fun accept(wish: Wish<T>) {
        when (wish) {
            is Wish.LoadMore -> loadMore()
            is Wish.Refresh -> refresh()
            is Wish.ModifyItem -> modifyItem(wish.matcher, wish.modify)
        }
    }

    /**
     * Example: from Data with 30 items at page 2, page 3 is requested with size 15. 15 items give
     * Data with 45 items at page 3, 4 items give FullData with 34, and no items give FullData with
     * the same 30 at page 3. Null and Empty request page 1. EmptyProgress, NewPageProgress,
     * RefreshProgress and FullData end the coroutine without a request.
     */
    private fun loadMore() {
        launch {
            // The state is read once, before the request. The items of a result are those on
            // screen when it arrives, so an item modified while the request ran keeps its change.
            when (val state = stateFlow.value) {
                is State.Data -> {
                    val newPageNumber = state.loadedPageNumber + 1
                    // A second LoadMore that reads this progress state falls into the empty branch
                    // and requests nothing.
                    setToStateChannel(State.NewPageProgress(state.data, newPageNumber))
                    runCatching {
                        getPage(
                            newPageNumber,
                            PAGE_SIZE
                        )
                    }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.FullData(
                                    stateFlow.value.list + newItems,
                                    loadedPageNumber = newPageNumber
                                ),
                                ifShort = State.FullData(
                                    stateFlow.value.list + newItems,
                                    loadedPageNumber = newPageNumber
                                ),
                                ifElse = State.Data(
                                    stateFlow.value.list + newItems,
                                    loadedPageNumber = newPageNumber
                                )
                            )
                        }, {
                            // The error is emitted before the state changes, so PageError is
                            // published only after any error collectors have taken the throwable.
                            setError(it)
                            setToStateChannel(
                                State.PageError(
                                    stateFlow.value.list,
                                    errorPageNumber = newPageNumber,
                                    throwable = it
                                )
                            )
                        })
                }

                is State.Null -> {
                    // Page 1 starts from an empty list, so an empty result gives Empty rather than
                    // FullData.
                    setToStateChannel(State.EmptyProgress())
                    runCatching {
                        getPage(1, PAGE_SIZE)
                    }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )

                        }, {
                            setError(it)
                            setToStateChannel(State.PageError(emptyList(), errorPageNumber = 1, it))
                        })
                }
                is State.PageError -> {
                    // A failure on the first page is retried under EmptyProgress. A later page is
                    // retried under NewPageProgress, which keeps the loaded items shown.
                    setToStateChannel(
                        if (state.data.isEmpty())
                            State.EmptyProgress()
                        else
                            State.NewPageProgress(state.data, state.errorPageNumber)
                    )
                    runCatching {
                        // The failed page is requested again, and the new items are appended. An
                        // empty result gives Empty when nothing was loaded before and FullData
                        // otherwise. Every result records errorPageNumber as the loaded page.
                        getPage(state.errorPageNumber, PAGE_SIZE)
                    }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                if (state.data.isEmpty())
                                    State.Empty()
                                else
                                    State.FullData(stateFlow.value.list + newItems, state.errorPageNumber),
                                ifShort = State.FullData(
                                    stateFlow.value.list + newItems,
                                    loadedPageNumber = state.errorPageNumber
                                ),
                                ifElse = State.Data(
                                    stateFlow.value.list + newItems,
                                    loadedPageNumber = state.errorPageNumber
                                )
                            )
                        }, {
                            setError(it)
                            setToStateChannel(
                                State.PageError(
                                    stateFlow.value.list,
                                    errorPageNumber = state.errorPageNumber,
                                    throwable = it
                                )
                            )
                        })
                }
                is State.Empty -> {
                    // Empty loads page 1 again, the same way as Null.
                    setToStateChannel(State.EmptyProgress())
                    runCatching {
                        getPage(1, PAGE_SIZE)
                    }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )
                        }, {
                            setError(it)
                            setToStateChannel(State.PageError(emptyList(), errorPageNumber = 1, it))
                        })
                }
                else -> {
                }
            }
        }
    }

    // Chooses the next state by the size of the loaded page: empty, shorter than a full page, or full.
    private suspend fun setSuccessState(
        newItems: List<T>,
        ifEmpty: State<T>,
        ifShort: State<T>,
        ifElse: State<T>,
    ) {

        // Example: 0 items choose ifEmpty, 7 items choose ifShort, and 15 or more choose ifElse.
        val emptyOrShort = newItems.isEmpty() || newItems.size < MIN_NO_LOAD_LIMIT
        setToStateChannel(if (newItems.isEmpty()) ifEmpty else if (emptyOrShort) ifShort else ifElse)
    }

    /**
     * Unlike loadMore, each branch replaces the list with the requested page instead of appending
     * to it. RefreshProgress keeps the old items shown until the result arrives. FullData, Data,
     * Empty and Null request page 1, while EmptyProgress, NewPageProgress and RefreshProgress end
     * without a request.
     */
    private fun refresh() {
        // Dispatchers.IO is the dispatcher the scope already uses.
        launch(Dispatchers.IO) {
            when (val s = stateFlow.value) {
                is State.FullData -> {
                    // Refreshing FullData reloads page 1, so a list that had ended can grow again
                    // through LoadMore if page 1 comes back full.
                    setToStateChannel(State.RefreshProgress(s.data))
                    runCatching { getPage(1, PAGE_SIZE) }
                        .fold({ newItems ->

                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )
                        }, {
                            setError(it)
                            setToStateChannel(
                                State.PageError(
                                    stateFlow.value.list,
                                    errorPageNumber = 1,
                                    it
                                )
                            )
                        })
                }

                is State.Data -> {
                    setToStateChannel(State.RefreshProgress(s.data))
                    runCatching { getPage(1, PAGE_SIZE) }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )
                        }, {
                            setError(it)
                            // On failure, the items from RefreshProgress stay shown, and the
                            // recorded error page is 1, so a later LoadMore requests page 1.
                            setToStateChannel(State.PageError(stateFlow.value.list, errorPageNumber = 1, it))
                        })
                }

                is State.Empty -> {
                    // s.list is always empty for Empty, so the progress state shows no items.
                    setToStateChannel(State.RefreshProgress(s.list))
                    runCatching { getPage(1, PAGE_SIZE) }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )
                        }, {
                            setError(it)
                            setToStateChannel(State.PageError(emptyList(), errorPageNumber = 1, it))
                        })
                }


                is State.Null -> {
                    setToStateChannel(State.RefreshProgress(listOf()))
                    runCatching { getPage(1, PAGE_SIZE) }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, 1),
                                ifElse = State.Data(newItems, 1)
                            )
                        }, {
                            setError(it)
                            setToStateChannel(State.PageError(listOf(), errorPageNumber = 1, it))
                        })
                }

                is State.PageError -> {
                    // A PageError is refreshed by requesting its failed page and making that page
                    // the whole list. Example: PageError with 30 items at page 3, whose page 3
                    // returns 15 items, becomes Data with those 15 items at page 3, and a later
                    // LoadMore asks for page 4.
                    setToStateChannel(State.RefreshProgress(s.data))
                    runCatching { getPage(s.errorPageNumber, PAGE_SIZE) }
                        .fold({ newItems ->
                            setSuccessState(
                                newItems,
                                ifEmpty = State.Empty(),
                                ifShort = State.FullData(newItems, s.errorPageNumber),
                                ifElse = State.Data(newItems, s.errorPageNumber)
                            )
                        }, {
                            setError(it)
                            setToStateChannel(State.PageError(stateFlow.value.list, s.errorPageNumber, it))
                        })
                }

                else -> {
                }
            }
        }
    }

    /**
     * This runs on the caller's thread, with no coroutine, and rewrites only the states that hold
     * loaded items. Items for which matcher is true are replaced by modify(item), and the rest are kept
     * as they are. EmptyProgress, Null and Empty are left unchanged.
     */
    private fun modifyItem(matcher: (T) -> Boolean, modify: (item: T) -> T) {
        // Assigning value does not suspend, which is why this works without a coroutine. copy
        // keeps each state's page number, so only the items change.
        when (val cs = stateFlow.value) {
            is State.Data -> stateFlow.value = cs.copy(data = cs.data.map { if (matcher(it)) modify(it) else it })
            is State.FullData -> stateFlow.value = cs.copy(data = cs.data.map { if (matcher(it)) modify(it) else it })
            is State.NewPageProgress -> stateFlow.value = cs.copy(data = cs.data.map { if (matcher(it)) modify(it) else it })
            is State.PageError -> stateFlow.value = cs.copy(data = cs.data.map { if (matcher(it)) modify(it) else it })
            is State.RefreshProgress -> stateFlow.value = cs.copy(data = cs.data.map { if (matcher(it)) modify(it) else it })
            else -> {}
        }
    }

    private suspend fun setError(t: Throwable) {
        errorFlow.emit(t)
    }

    /**
     * emit on a MutableStateFlow does not suspend. A state equal to the current one, which data
     * class states can be, is not delivered to collectors.
     */
    private suspend fun setToStateChannel(state: State<T>) {
        stateFlow.emit(state)
    }
}
