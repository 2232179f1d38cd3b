/*
 * Runs a message loop on a ViewModel. Each message goes through the reducer, which may set a new
 * state and return a command. Each command goes through the command handler, which may yield a
 * follow-up message, a news item and a flow of further messages. State is published as a StateFlow
 * and news as a SharedFlow. All work runs on Dispatchers.IO in viewModelScope, so it is cancelled
 * when the ViewModel is cleared.
 */
package ru.elretix.droid.shared.ui.base.elm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class ViewModelFeature<State : Any, Cmd : Any, Msg : Any, News : Any>(
    private val initialState: State,
    initialMessages: Set<Msg> = emptySet(),
    private val reducer: suspend CoroutineScope.(Msg, State) -> Update<State, Cmd>,
    private val commandHandler: suspend CoroutineScope.(Cmd) -> SideEffect<Msg, News>,
    bootstrapper: Set<Flow<Msg>> = emptySet()
) : ViewModel() {

    private val stateMutableFlow = MutableStateFlow(initialState)
    private val newsMutableFlow = MutableSharedFlow<News>()
    private val stateMutex = Mutex()

    init {
        bootstrapper.forEach {
            viewModelScope.launch(Dispatchers.IO) {
                it.collect { msg -> handleMsg(msg) }
            }
        }
        // Initial messages form a set, so duplicates collapse, and each one is launched
        // separately, so the order in which they are reduced is not fixed.
        initialMessages.forEach { handleMsg(it) }
    }

    suspend fun getCurrentState(): State {
        // A state flow always holds a value, so this returns the current state at once.
        return stateMutableFlow.asSharedFlow().firstOrNull() ?: initialState
    }

    private fun handleMsg(msg: Msg) {
        viewModelScope.launch(Dispatchers.IO) {
            // One message at a time reads and sets the state, so no update is lost to another one.
            val (_, nextCmd) = stateMutex.withLock {
                // A null state in the update keeps the current state, but its command is still
                // returned.
                reducer(msg, stateMutableFlow.value).also { update -> update.state?.let { stateMutableFlow.value = it } }
            }
            // The command is handled after the lock is released, so slow commands never hold up
            // other messages.
            if (nextCmd != null) handleCmd(nextCmd)
        }
    }

    private fun handleCmd(cmd: Cmd) {
        viewModelScope.launch(Dispatchers.IO) {
            // This runs outside the mutex, so several commands may run at the same time.
            val (msg, news, msgFlow) = commandHandler(cmd)
            if (msg != null) handleMsg(msg)
            // With no replay or buffer, news sent while none are subscribed would be lost (a screen
            // subscribes only once started), so each one waits for a subscriber; emit then waits
            // for the current subscribers.
            if (news != null) {
                newsMutableFlow.subscriptionCount.first { it > 0 }
                newsMutableFlow.emit(news)
            }
            if (msgFlow != null) collectMsgFlow(msgFlow)
        }
    }

    private fun collectMsgFlow(msgFlow: Flow<Msg>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Messages from this flow pass through accept, so a subclass override sees them, while
            // bootstrap and initial messages go straight to handleMsg.
            msgFlow.collect { accept(it) }
        }
    }

    open fun accept(msg: Msg) {
        handleMsg(msg)
    }

    fun getState(): StateFlow<State> {
        return stateMutableFlow.asStateFlow()
    }

    fun getNews(): SharedFlow<News> {
        return newsMutableFlow.asSharedFlow()
    }
}
