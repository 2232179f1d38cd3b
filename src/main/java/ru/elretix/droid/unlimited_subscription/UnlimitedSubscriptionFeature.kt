/*
 * Runs the unlimited-subscription screen as a message-driven state machine. The reducer maps each
 * Msg to a new State, sometimes with a Cmd. The command handler runs that Cmd against the purchase
 * handler and answers with a Msg, plus a Failure news on error. The bootstrapper streams
 * service-availability changes in as messages.
 */
package ru.elretix.droid.unlimited_subscription

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.ui.base.elm.ErrorHandler
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFeature.Cmd
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFeature.Msg
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFeature.News
import ru.elretix.droid.unlimited_subscription.UnlimitedSubscriptionFeature.State

class UnlimitedSubscriptionFeature(
    errorHandler: ErrorHandler,
    analysisEventsController: AnalysisEventsController,
    purchaseHandler: PurchaseHandler,
    prefs: Prefs,
) : ViewModelFeature<State, Cmd, Msg, News>(
    State(isTrialAvailable = !prefs.isTrialAccepted),
    reducer = { msg, state ->
        when (msg) {
            // Init clears any earlier error and shows loading. It is the only message that issues
            // GetSubscriptions, so a retry means sending Init again.
            Msg.Init -> Update(state.copy(isLoading = true, isErrorVisible = false), Cmd.GetSubscriptions)
            is Msg.StopLoading -> Update(state.copy(isLoading = false))
            // On failure, loading stops and the error shows, but skuDetails keeps whatever value
            // it already had.
            Msg.InitError -> Update(state.copy(isLoading = false, isErrorVisible = true))
            is Msg.SetSkuDetails -> Update(state.copy(isLoading = false, skuDetails = msg.skuDetails))
            is Msg.SetServicesUnavailableState -> Update(state.copy(isServicesUnavailable = msg.isServicesUnavailable))
        }
    },
    commandHandler = { cmd ->
        when (cmd) {
            // runCatching turns any exception from getSkuDetail into InitError plus a Failure
            // news, with the text taken from errorHandler.proceed.
            Cmd.GetSubscriptions -> runCatching {
                // "subs" is the Play Billing product type for subscriptions.
                purchaseHandler.getSkuDetail(PurchaseClient.SKU.UNLIMITED_SUBSCRIPTION.value, "subs")
            }.fold(
                onSuccess = { SideEffect(Msg.SetSkuDetails(it)) },
                onFailure = { SideEffect(Msg.InitError, News.Failure(errorHandler.proceed(it))) }
            )
        }
    }, bootstrapper = setOf(
        purchaseHandler.isServicesUnavailableFlow().map { Msg.SetServicesUnavailableState(it) }
    )
) {

    // Logged once per instance, when the feature is constructed.
    init {
        analysisEventsController.unlimitedSubscriptionOpened()
    }

    // isLoading starts true so progress shows until the first fetch ends. No reducer branch
    // changes isTrialAvailable, so it keeps its construction-time value from prefs.
    data class State(
        val isLoading: Boolean = true,
        val isErrorVisible: Boolean = false,
        val isServicesUnavailable: Boolean = false,
        val skuDetails: SkuDetails? = null,
        val isTrialAvailable: Boolean,
    )

    sealed class Cmd {
        object GetSubscriptions : Cmd()
    }

    sealed class Msg {
        object Init : Msg()
        object InitError : Msg()
        data class SetSkuDetails(val skuDetails: SkuDetails?) : Msg()
        object StopLoading : Msg()
        data class SetServicesUnavailableState(val isServicesUnavailable: Boolean) : Msg()
    }

    sealed class News {
        data class Failure(val message: String) : News()
    }
}
