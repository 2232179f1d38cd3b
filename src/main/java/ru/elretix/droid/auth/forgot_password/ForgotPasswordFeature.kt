/*
 * Runs a password-recovery screen as an ELM-style feature: a Recover message turns on loading and
 * emits a Recover command with the email. The command handler calls the repository and returns
 * StopLoading plus a one-off News: RecoverSuccess only when the response status is "ok", otherwise
 * Failure with the response message or the error handler's text for a thrown error.
 */
package ru.elretix.droid.auth.forgot_password

import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class ForgotPasswordFeature(
    authRepository: AuthRepository,
    errorHandler: ErrorHandler,
) : ViewModelFeature<ForgotPasswordFeature.State, ForgotPasswordFeature.Cmd, ForgotPasswordFeature.Msg, ForgotPasswordFeature.News>(
    initialState = State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.Recover -> Update(state.copy(isLoading = true), Cmd.Recover(msg.email))
            // Every command outcome sends this, so loading is cleared whether recovery succeeded,
            // was rejected or threw.
            Msg.StopLoading -> Update(state.copy(isLoading = false))
        }
    },
    commandHandler = { command ->
        when (command) {
            is Cmd.Recover -> runCatching { authRepository.restorePassword(command.email) }
        }.fold(
            onSuccess = {
                SideEffect(
                    Msg.StopLoading,
                    if (it.status == "ok") News.RecoverSuccess else News.Failure(
                        it.message ?: ""
                    )
                )
            },
            onFailure = { SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(it))) }
        )
    },
) {
    data class State(val isLoading: Boolean = false)
    sealed class Cmd {
        data class Recover(val email: String) : Cmd()
    }

    sealed class Msg {
        data class Recover(val email: String) : Msg()
        object StopLoading : Msg()
    }

    // Failure's message is empty when a non-"ok" response carries no message.
    sealed class News {
        object RecoverSuccess : News()
        data class Failure(val message: String) : News()
    }
}
