/*
 * Runs the profile settings screen as an ELM loop. The reducer turns each Msg into a new State and
 * an optional Cmd, and the command handler runs that Cmd against the profile repository. The
 * handler replies with a SideEffect that carries a follow-up Msg and a News for the UI. Every
 * command branch replies with StopLoading, so the isLoading flag set for Restore or DeleteAccount
 * is cleared after both success and failure. Email and login status are read from the repository
 * once, when the feature is built.
 */
package ru.elretix.droid.dashboard.profile.settings

import com.android.billingclient.api.Purchase
import ru.elretix.droid.shared.repos.ProfileRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.Changes

class SettingsFeature(
    profileRepository: ProfileRepository,
    errorHandler: ErrorHandler,
    analysisEventsController: AnalysisEventsController,
    changes: Changes
) : ViewModelFeature<SettingsFeature.State, SettingsFeature.Cmd, SettingsFeature.Msg, SettingsFeature.News>(
    State(email = profileRepository.email(), isLoggedIn = profileRepository.isLoggedIn()),
    commandHandler = { cmd ->
        when (cmd) {
            Cmd.Logout -> {
                profileRepository.logout()
                SideEffect(Msg.StopLoading, News.LogoutSuccess)
            }
            is Cmd.Restore -> {
                // Any exception thrown by restore becomes the error, and a normal return gives
                // null.
                val error = runCatching { profileRepository.restore(cmd.receipts) }.exceptionOrNull()

                if (error == null) {
                    // Books are marked changed and the recovery event is sent only when restore
                    // did not throw.
                    changes.onBooksChanged()
                    analysisEventsController.recoveryBooks()
                    SideEffect(Msg.StopLoading, News.RestoreSuccess)
                } else {
                    SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(error)))
                }
            }
            Cmd.DeleteAccount -> {
                // Logout runs only if deleteAccount returns normally; an exception from either
                // call becomes a Failure message.
                val error = runCatching {
                    profileRepository.deleteAccount()
                    profileRepository.logout()
                }.exceptionOrNull()
                if (error == null) {
                    // A successful deletion reuses LogoutSuccess.
                    SideEffect(Msg.StopLoading, News.LogoutSuccess)
                } else {
                    SideEffect(Msg.StopLoading, News.Failure(errorHandler.proceed(error)))
                }
            }
        }
    },
    reducer = { msg, state ->
        when (msg) {
            Msg.Logout -> Update(cmd = Cmd.Logout)
            is Msg.Restore -> Update(
                state.copy(isLoading = true),
                Cmd.Restore(msg.purchases.map { it.originalJson })
            )
            Msg.StopLoading -> Update(state.copy(isLoading = false))
            Msg.DeleteAccount -> Update(state.copy(isLoading = true), Cmd.DeleteAccount)
        }
    }
) {
    data class State(val isLoading: Boolean = false, val email: String?, val isLoggedIn: Boolean)

    sealed class Cmd {
        data class Restore(val receipts: List<String>) : Cmd()
        object Logout : Cmd()
        object DeleteAccount : Cmd()
    }

    sealed class Msg {
        data class Restore(val purchases: List<Purchase>) : Msg()
        object Logout : Msg()
        object StopLoading : Msg()
        object DeleteAccount : Msg()
    }

    sealed class News {
        object LogoutSuccess : News()
        object RestoreSuccess : News()
        data class Failure(val message: String) : News()
    }
}
