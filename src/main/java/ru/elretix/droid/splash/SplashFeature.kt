/*
 * Runs the splash screen's startup check in an Elm-style loop. Msg.Init clears the error flag and
 * issues Cmd.Check, whose handler calls the repositories and answers with either RestartApp news
 * or a message back to the reducer. The reducer maps SetNavigateState to needToNavigate and
 * Failure to isErrorVisible. Prefs.customerId is the state the check reads and may fill with a
 * random UUID, and every navigating path first waits SPLASH_DELAY.
 */
package ru.elretix.droid.splash

import java.util.UUID

import kotlinx.coroutines.delay

import ru.elretix.droid.shared.entity.RestartAppThrowable
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.repos.LaunchRepository
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class SplashFeature(
    prefs: Prefs,
    booksRepository: BooksRepository,
    purchaseRepository: PurchaseRepository,
    launchRepository: LaunchRepository
) : ViewModelFeature<SplashFeature.State, SplashFeature.Cmd, SplashFeature.Msg, SplashFeature.News>(
    State(),
    commandHandler = { command: Cmd ->
        when (command) {
            is Cmd.Check -> {
                // runCatching keeps any failure here from ending the check; failures other than
                // RestartAppThrowable continue down the same path as success.
                val checkResult = runCatching { launchRepository.checkSources() }
                // A source check failure of this kind asks for an app restart
                if (checkResult.exceptionOrNull() is RestartAppThrowable) {
                    SideEffect(news = News.RestartApp)
                } else {
                    // The outcome is ignored, so a failed subscription check never blocks the
                    // launch.
                    runCatching { purchaseRepository.checkSubscriptions() }
                    // An existing customerId navigates at once, with no book calls.
                    if (prefs.customerId != null) {
                        delay(SPLASH_DELAY)
                        SideEffect(msg = Msg.SetNavigateState)
                    } else {
                        if (prefs.isLoggedIn) {
                            prefs.customerId = UUID.randomUUID().toString()
                            delay(SPLASH_DELAY)
                            SideEffect(msg = Msg.SetNavigateState)
                        } else {
                            // Unlike the other repository calls, this one is not wrapped, so an
                            // exception from it leaves the command handler.
                            val result = booksRepository.getPresentationBooks()
                            if (result.isNotEmpty()) {
                                prefs.customerId = UUID.randomUUID().toString()
                                delay(SPLASH_DELAY)
                                SideEffect(msg = Msg.SetNavigateState)
                            } else {
                                val boughtBooksCount = runCatching { booksRepository.getBoughtBooksCount() }
                                // This is the only branch that makes the reducer show the error.
                                if (boughtBooksCount.isFailure) {
                                    SideEffect(msg = Msg.Failure)
                                } else {
                                    val booksCount = boughtBooksCount.getOrThrow()
                                    // A count of zero or less gets a fresh customerId; a positive
                                    // count navigates without one.
                                    if (booksCount <= 0) {
                                        prefs.customerId = UUID.randomUUID().toString()
                                    }
                                    delay(SPLASH_DELAY)
                                    SideEffect(msg = Msg.SetNavigateState)
                                }
                            }
                        }
                    }
                }
            }
        }
    },
    reducer = { msg: Msg, state: State ->
        when (msg) {
            is Msg.Init -> Update(
                state.copy(isErrorVisible = false),
                Cmd.Check
            )
            is Msg.SetNavigateState -> Update(
                state.copy(needToNavigate = true)
            )
            is Msg.Failure -> Update(
                state.copy(isErrorVisible = true)
            )
        }
    }
) {
    data class State(
        val isErrorVisible: Boolean = false,
        val needToNavigate: Boolean = false
    )

    sealed class Msg {
        object Init : Msg()
        object Failure : Msg()
        object SetNavigateState : Msg()
    }

    sealed class Cmd {
        object Check : Cmd()
    }

    sealed class News {
        object RestartApp : News()
    }

    companion object {
        /**
         * Passed to delay, so this is one second.
         */
        const val SPLASH_DELAY = 1_000L
    }
}
