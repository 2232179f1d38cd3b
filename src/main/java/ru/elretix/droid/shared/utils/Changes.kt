/*
 * Acts as an event bus. Each on… method launches a coroutine on the IO dispatcher that emits into
 * a MutableSharedFlow, and the matching public flow delivers it to collectors. Only favorites
 * events carry data; the others emit a fresh Any as a bare signal.
 */
package ru.elretix.droid.shared.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.FavoriteBookDTO

class Changes: CoroutineScope {

    /**
     * The getter builds a new SupervisorJob on every access, so each launch gets its own parent
     * and one failed emit cancels no other.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()

    /**
     * With no replay or buffer, emit waits for every current collector, and events sent while
     * nobody collects are lost. Launching keeps callers from suspending.
     */
    private val booksChangedMutableFlow = MutableSharedFlow<Any>()
    val booksChangedFlow = booksChangedMutableFlow.asSharedFlow()
    fun onBooksChanged() {
        launch { booksChangedMutableFlow.emit(Any()) }
    }

    private val favoritesChangedMutableFlow = MutableSharedFlow<FavoriteBookDTO>()
    val favoritesChangedFlow = favoritesChangedMutableFlow.asSharedFlow()
    fun onBookAddedToFavorite(bookId: Int, isLiked: Boolean, type: Constants.TargetType) {
        launch { favoritesChangedMutableFlow.emit(FavoriteBookDTO(bookId, isLiked, type)) }
    }

    private val subscribeStateChangedMutableFlow = MutableSharedFlow<Any>()
    val subscribeStateChangedFlow: SharedFlow<Any>
        get() = subscribeStateChangedMutableFlow

    fun onSubscribeStateChanged() {
        launch { subscribeStateChangedMutableFlow.emit(Any()) }
    }

    private val booksFilterChangedMutableFlow = MutableSharedFlow<Any>()
    val booksFilterChangedFlow: SharedFlow<Any>
        get() = booksFilterChangedMutableFlow

    fun onBooksFilterChanged() {
        launch { booksFilterChangedMutableFlow.emit(Any()) }
    }

}
