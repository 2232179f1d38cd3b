/*
 * Runs a token-only login as an update/command loop. Msg.Auth clears the error flag and issues
 * Cmd.Auth, whose handler calls tokenOnlyAuth with the constructor token. A normal return maps to
 * Msg.Success, which sets isSuccess, and any Throwable maps to Msg.Error, which sets isError.
 * Msg.Auth is passed in the set given to ViewModelFeature along with the initial State.
 */
package ru.elretix.droid.auto_auth

import ru.elretix.droid.auto_auth.AutoAuthFeature.Cmd
import ru.elretix.droid.auto_auth.AutoAuthFeature.Msg
import ru.elretix.droid.auto_auth.AutoAuthFeature.State
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class AutoAuthFeature(
    token: String,
    authRepository: AuthRepository
) : ViewModelFeature<State, Cmd, Msg, Any>(
    State(),
    setOf(Msg.Auth),
    { msg, state ->
        when (msg) {
            // Sending Msg.Auth again after an error resets isError and repeats the login.
            Msg.Auth -> Update(state.copy(isError = false), Cmd.Auth)
            Msg.Error -> Update(state.copy(isError = true))
            Msg.Success -> Update(state.copy(isSuccess = true))
        }
    },
    { cmd ->
        when (cmd) {
            Cmd.Auth -> {
                try {
                    authRepository.tokenOnlyAuth(token)
                    SideEffect(Msg.Success)
                } catch (e: Throwable) {
                    SideEffect(Msg.Error)
                }
            }
        }
    }
) {
    data class State(val isSuccess: Boolean = false, val isError: Boolean = false)
    sealed class Cmd {
        object Auth : Cmd()
    }

    sealed class Msg {
        object Auth : Msg()
        object Error : Msg()
        object Success : Msg()
    }
}
