/*
 * Runs a purchase dialog for one SKU as an ELM-style feature. Its state is a placeholder that
 * never changes, so all work happens in commands. Msg.Prepurchase asks the repository for a
 * prepurchase window and falls back to Msg.Buy when none can be had. Msg.Buy starts the billing
 * purchase. Each state from the handler's flow for the SKU becomes a PurchaseUpdated command,
 * which is turned into News for the UI.
 */
package ru.elretix.droid.shared.utils.purchaseDialog

import android.app.Activity
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.Constants.TargetType
import ru.elretix.droid.shared.entity.Window
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.system.analysis.AnalysisEventsController
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFeature.Cmd
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFeature.Msg
import ru.elretix.droid.shared.utils.purchaseDialog.PurchaseDialogFeature.News

/**
 * sku selects both the observed state flow and the product to buy, while targetType selects the
 * prepurchase window, the analytics event and the SKU type.
 */
class PurchaseDialogFeature(
    sku: String,
    bookId: Int?,
    bookPrice: Float?,
    targetType: Constants.TargetType,
    purchaseHandler: PurchaseHandler,
    analysisEventsController: AnalysisEventsController,
    purchaseRepository: PurchaseRepository
) : ViewModelFeature<Any, Cmd, Msg, News>(
    initialState = Any(),
    reducer = { msg, _ ->
        when (msg) {
            // Each message maps to exactly one command, and the placeholder state is ignored.
            Msg.Buy -> Update(cmd = Cmd.Buy)
            Msg.Prepurchase -> Update(cmd = Cmd.PreBuy)
            is Msg.SetPurchaseState -> Update(cmd = Cmd.PurchaseUpdated(msg.state))
        }
    },
    bootstrapper = setOf(purchaseHandler.flowForSku(sku).map {
        // Every state the handler emits goes back through the reducer, so purchase progress
        // reaches the dialog only by this path.
        Msg.SetPurchaseState(it)
    }),
    commandHandler = { effect ->
        when (effect) {
            Cmd.Buy -> {
                // A null bookId means a subscription, otherwise the book's own target type.
                val type= if (bookId==null){
                   TargetType.Subscription
                } else targetType
                // Exceptions from startPurchase are dropped and an empty SideEffect is returned,
                // so the outcome arrives only as a later flow state.
                runCatching { purchaseHandler.startPurchase(sku,bookId,type) }
                SideEffect()
            }
            Cmd.PreBuy -> {
                try{
                    // The free SKU has no prepurchase window and goes straight to Buy
                    if (sku == "com.elretix.bookstore.free") {
                        // Throwing jumps to the catch below and reuses its fallback to Msg.Buy.
                        throw Exception()
                    }
                    val window = purchaseRepository.getPrepurchaseWindow(targetType, bookId)
                    SideEffect(news = News.ShowPrepurchaseWindow(window))
                } catch (e: Throwable){
                    // Any failure, whether from that SKU or from the repository, counts as having
                    // no window, so Prepurchase ends either in a shown window or in a purchase
                    // attempt.
                    SideEffect(Msg.Buy)
                }
            }
            is Cmd.PurchaseUpdated -> {
                val purchaseState = effect.state
                if (purchaseState is PurchaseHandler.State.Bought) {
                    // For example, a Subscription target gives SUBS and any other target gives
                    // INAPP. Only the subscription branch below reads it.
                    val type = when(targetType){
                        TargetType.Subscription -> SkuType.SUBS
                        else -> SkuType.INAPP
                    }
                    // Analytics failures, such as a null bookId, purchase or SKU details, are
                    // swallowed so News.Bought is still sent. Only a subscription asks billing for
                    // its details, so a free book never waits on billing here.
                    runCatching {
                        when(targetType){
                            TargetType.Subscription -> analysisEventsController.subBought(purchaseHandler.getSkuDetail(sku, type)!!, checkNotNull(purchaseState.purchase))
                            else -> analysisEventsController.bookBought(bookId!!, bookPrice, purchaseState.purchase)
                        }
                    }
                    SideEffect(news = News.Bought)
                } else {
                    // Any other state yields an empty SideEffect, so the UI gets no news for it.
                    when(purchaseState) {
                        is PurchaseHandler.State.Failure -> SideEffect(
                            news = News.BillingThrowable(purchaseState.throwable)
                        )
                        is PurchaseHandler.State.FlowLaunching -> SideEffect(
                            news = News.LaunchBilling(
                                purchaseState.flowLauncher
                            )
                        )
                        is PurchaseHandler.State.Pending -> SideEffect(news = News.ShowPendingAlert)
                        else -> SideEffect()
                    }
                }
            }
        }
    }
) {
    sealed class News {
        object Bought : News()
        object ShowPendingAlert : News()
        data class ShowPrepurchaseWindow(val window: Window) : News()
        data class BillingThrowable(val throwable: Throwable) : News()
        /**
         * The UI calls this with an Activity to open billing. The returned BillingResult is not
         * passed back into this feature.
         */
        data class LaunchBilling(val paymentFlowLauncher: (Activity) -> BillingResult) : News()
    }
    sealed class Msg {
        data class SetPurchaseState(val state: PurchaseHandler.State) : Msg()
        object Prepurchase: Msg()
        object Buy: Msg()
    }
    sealed class Cmd {
        object PreBuy : Cmd()
        object Buy : Cmd()
        data class PurchaseUpdated(val state: PurchaseHandler.State) : Cmd()
    }
}
