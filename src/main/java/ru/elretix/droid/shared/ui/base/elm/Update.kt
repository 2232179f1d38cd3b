/*
 * Result of an update: an optional new state and an optional command, with one factory for each.
 */
package ru.elretix.droid.shared.ui.base.elm

data class Update<State: Any, Cmd: Any>(val state: State? = null, val cmd: Cmd? = null) {
    companion object {
        fun <State : Any, Cmd : Any> state(state: State) = Update<State, Cmd>(state = state)
        fun <State : Any, Cmd : Any> cmd(cmd: Cmd) = Update<State, Cmd>(cmd = cmd)
    }
}
