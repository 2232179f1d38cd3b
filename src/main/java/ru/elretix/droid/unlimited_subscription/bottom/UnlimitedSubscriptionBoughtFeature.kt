/*
 * Runs an Elm-style loop for the bought-subscription screen: the reducer maps messages to new
 * State plus optional commands, and the command handler turns repository results into messages or
 * news. On start, Init triggers GetSub, whose result becomes either a formatted expiry text in
 * State or a Failure news.
 */
package ru.elretix.droid.unlimited_subscription.bottom

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.getMillisecondsFromSeconds

class UnlimitedSubscriptionBoughtFeature(
    purchaseRepository: PurchaseRepository,
    errorHandler: ErrorHandler
) : ViewModelFeature<UnlimitedSubscriptionBoughtFeature.State, UnlimitedSubscriptionBoughtFeature.Cmd, UnlimitedSubscriptionBoughtFeature.Msg, UnlimitedSubscriptionBoughtFeature.News>(
    initialState = State(),
    initialMessages = setOf(Msg.Init),
    reducer = { msg, state ->
        when (msg) {
            // Init is the only initial message, so the subscription is fetched once when the
            // feature starts, with the loading flag raised first.
            Msg.Init -> {
                val cmd = Cmd.GetSub
                Update(state.copy(isLoading = true), cmd)
            }

            is Msg.SetSubscriptionTime -> {
                Update(state = state.copy(isLoading = false, time = msg.time))
            }

            Msg.StopLoading -> {
                Update(state = state.copy(isLoading = false))
            }
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            Cmd.GetSub -> {
                runCatching {
                    // requireNotNull throws when no subscription comes back, routing that case to
                    // onFailure; that path emits only news and leaves State unchanged.
                    val ticket = requireNotNull(purchaseRepository.getUnlimitedSubscription())
                    // Formats day, full month name and year in the device locale; a null
                    // expired_at falls back to 0L, the epoch instant.
                    SimpleDateFormat(
                        "d MMMM yyyy",
                        Locale.getDefault()
                    ).run { format(Date(ticket.expired_at?.getMillisecondsFromSeconds() ?: 0L)) }
                }.fold(
                    onSuccess = {
                        SideEffect(msg = Msg.SetSubscriptionTime(time = it))
                    },
                    onFailure = { throwable ->
                        SideEffect(news = News.Failure(message = errorHandler.proceed(throwable)))
                    }
                )
            }
        }
    }
) {
    // isLoading starts true to match Init, and time stays null until a fetch succeeds.
    data class State(
        val isLoading: Boolean = true,
        val time: String? = null
    )

    sealed class Msg {
        object Init : Msg()
        data class SetSubscriptionTime(val time: String) : Msg()
        object StopLoading : Msg()
    }

    sealed class Cmd {
        object GetSub : Cmd()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }
}
