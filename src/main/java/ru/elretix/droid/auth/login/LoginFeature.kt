/*
 * Runs the login screen as an Elm-style loop: each Msg goes through the reducer, which returns a
 * new State and may emit a Cmd. The command handler runs that Cmd against the repository and
 * returns a follow-up Msg and one-off News for the UI. Sign-in or sign-up sets isLoading, and both
 * outcomes send StopLoading back, with ShowSaveUserAlert on success or Failure on error. The
 * user's answer to that alert, SaveUser or OnDontSaveUser, then ends in LoginSuccess.
 */
package ru.elretix.droid.auth.login

import ru.elretix.droid.shared.entity.User
import ru.elretix.droid.shared.repos.AuthRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.RegisteredTimer

class LoginFeature(
    authRepository: AuthRepository,
    errorHandler: ErrorHandler,
    registeredTimer: RegisteredTimer
) : ViewModelFeature<LoginFeature.State, LoginFeature.Cmd, LoginFeature.Msg, LoginFeature.News>(
    State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
            is Msg.SignIn -> {
                // Loading is switched on before the command runs, and only the handler's
                // StopLoading clears it, so any new outcome branch must also return StopLoading.
                Update(state.copy(isLoading = true), Cmd.SignIn(msg.login, msg.password))
            }
            is Msg.SignUp -> {
                Update(state.copy(isLoading = true), Cmd.SignUp(msg.login, msg.password))
            }
            Msg.OnDontSaveUser -> {
                // State is left as it is; the message is only turned into the matching command.
                Update(cmd = Cmd.OnDontSaveUser)
            }
            Msg.SaveUser -> {
                Update(cmd = Cmd.SaveUser)
            }
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.SignIn -> {
                // runCatching turns any exception from signIn into Failure news carrying the error
                // handler's text, so the loop keeps running.
                runCatching {
                    authRepository.signIn(cmd.login, cmd.password)
                }.fold(
                    onSuccess = {
                        SideEffect(Msg.StopLoading, News.ShowSaveUserAlert)
                    },
                    onFailure = { throwable ->
                        SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(throwable)))
                    }
                )
            }
            is Cmd.SignUp -> {
                // Follows the sign-in path, except that registeredTimer.registered() is called
                // only after signUp succeeds.
                runCatching {
                    authRepository.signUp(cmd.login, cmd.password)
                }.fold(
                    onSuccess = {
                        registeredTimer.registered()
                        SideEffect(Msg.StopLoading, News.ShowSaveUserAlert)
                    },
                    onFailure = { throwable ->
                        SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(throwable)))
                    }
                )
            }
            Cmd.OnDontSaveUser -> {
                SideEffect(news = News.LoginSuccess)
            }
            Cmd.SaveUser -> {
                // saveUser runs outside runCatching, so an exception here is not turned into
                // Failure news and LoginSuccess is not emitted.
                authRepository.saveUser()
                SideEffect(news = News.LoginSuccess)
            }
        }
    }
) {

    data class State(
        val isLoading: Boolean = false,
        val savedUsers: List<User> = emptyList()
    )

    sealed class Msg {
        object StopLoading : Msg()
        data class SignIn(
            val login: String,
            val password: String
        ) : Msg()

        data class SignUp(
            val login: String,
            val password: String
        ) : Msg()

        object SaveUser : Msg()
        object OnDontSaveUser : Msg()
    }

    sealed class Cmd {
        data class SignIn(
            val login: String,
            val password: String
        ) : Cmd()

        data class SignUp(
            val login: String,
            val password: String
        ) : Cmd()

        object SaveUser : Cmd()
        object OnDontSaveUser : Cmd()
    }

    // News items are one-off UI events and are not kept in State.
    sealed class News {
        data class Failure(val message: String) : News()
        object LoginSuccess : News()
        object ShowSaveUserAlert : News()
    }
}
