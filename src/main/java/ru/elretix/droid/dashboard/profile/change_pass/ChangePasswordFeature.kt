/*
 * State machine for changing a password: a ChangePassword message sets isLoading and issues an
 * EditPassword command, and its handler calls the profile repository. Either way the handler
 * returns StopLoading plus news, which is PasswordChanged on success or Failure carrying the error
 * handler's text. Loading stays on until that message arrives.
 */
package ru.elretix.droid.dashboard.profile.change_pass

import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class ChangePasswordFeature(
    profileRepository: ProfileRepository,
    errorHandler: ErrorHandler
) : ViewModelFeature<ChangePasswordFeature.State,
    ChangePasswordFeature.Cmd,
    ChangePasswordFeature.Msg,
    ChangePasswordFeature.News>(
    State(),
    reducer = { msg, state ->
        when (msg) {
            is Msg.ChangePassword -> Update(
                state = state.copy(isLoading = true),
                cmd = Cmd.EditPassword(msg.password)
            )
            // Both the success and failure branches send this, so loading clears whatever the
            // outcome.
            Msg.StopLoading -> Update(state.copy(isLoading = false))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            is Cmd.EditPassword -> {
                // Any exception from the repository call becomes Failure news instead of
                // propagating out of the handler.
                runCatching {
                    profileRepository.editPassword(cmd.password)
                }.fold(
                    onSuccess = {
                        SideEffect(Msg.StopLoading, News.PasswordChanged)
                    },
                    onFailure = {
                        SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(it)))
                    }
                )
            }
        }
    }
) {

    // Defaults to false, so the screen starts idle.
    data class State(val isLoading: Boolean = false)

    sealed class Msg {
        object StopLoading : Msg()
        data class ChangePassword(val password: String) : Msg()
    }

    sealed class Cmd {
        data class EditPassword(val password: String) : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
        object PasswordChanged : News()
    }
}
