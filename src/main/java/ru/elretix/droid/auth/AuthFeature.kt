/*
 * Runs the sign-in screen in an Elm style. A Msg from the UI goes to the reducer, which sets
 * isLoading and returns the matching Cmd with the same fields. The command handler runs that Cmd
 * against AuthRepository and answers with StopLoading plus a News. The saved-user list is read
 * from the repository once, when the feature is built.
 */
package ru.elretix.droid.auth

import ru.elretix.droid.auth.AuthFeature.Cmd
import ru.elretix.droid.auth.AuthFeature.Msg
import ru.elretix.droid.auth.AuthFeature.News
import ru.elretix.droid.auth.AuthFeature.State
import ru.elretix.droid.shared.entity.User
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class AuthFeature(
    authRepository: AuthRepository,
    errorHandler: ErrorHandler,
) : ViewModelFeature<State, Cmd, Msg, News>(
    initialState = State(savedUsers = authRepository.savedUsers()),
    commandHandler = {
        runCatching {
            // runCatching turns any exception from the repository call into a Failure news, so a
            // failed sign-in does not propagate. The call's return value is discarded.
            when (it) {
                is Cmd.SignInFacebook -> authRepository.signInFacebook(it.accessToken)
                is Cmd.SignInGoogle -> authRepository.signInGoogle(it.clientId, it.access_token)
                is Cmd.SignInSaved -> authRepository.signInSaved(it.user)
            }
        }.fold(
            {
                // Both fold branches send StopLoading, so the isLoading flag set by the reducer is
                // cleared whether sign-in succeeds or fails.
                SideEffect(Msg.StopLoading, News.LoginSuccess)
            },
            { e ->
                SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(e)))
            }
        )
    },
    reducer = { msg, state ->
        when (msg) {
            is Msg.SignInFacebook -> Update(
                state.copy(isLoading = true),
                Cmd.SignInFacebook(msg.accessToken)
            )
            is Msg.SignInGoogle -> Update(
                state.copy(isLoading = true),
                Cmd.SignInGoogle(msg.clientId, msg.access_token)
            )
            is Msg.SignInSaved -> Update(
                state.copy(isLoading = true),
                Cmd.SignInSaved(msg.user)
            )
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
        }
    },
) {
    // Commands for the handler, one for each sign-in method.
    sealed class Cmd {
        data class SignInFacebook(val accessToken: String) : Cmd()
        data class SignInGoogle(val clientId: String, val access_token: String) : Cmd()
        data class SignInSaved(val user: User) : Cmd()
    }

    // StopLoading is the only Msg that returns no Cmd.
    sealed class Msg {
        data class SignInFacebook(val accessToken: String) : Msg()
        data class SignInGoogle(val clientId: String, val access_token: String) : Msg()
        data class SignInSaved(val user: User) : Msg()
        object StopLoading : Msg()
    }

    data class State(
        val isLoading: Boolean = false,
        val savedUsers: List<User> = emptyList(),
    )

    // One-off events for the screen. Failure carries the text returned by errorHandler.proceed.
    sealed class News {
        data class Failure(val message: String) : News()
        object LoginSuccess : News()
    }
}
