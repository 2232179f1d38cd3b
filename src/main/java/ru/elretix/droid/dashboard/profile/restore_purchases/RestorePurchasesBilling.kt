/*
 * Restores an activity's Google Play purchases. It connects a BillingClient and, once setup
 * returns OK, queries owned subscriptions and, unless limited to subscriptions, owned in-app
 * items. Each successful result goes to purchasesFlow as a pair of its type and its list; each
 * listed failure code becomes a localized message on errorFlow. Callers build via create, collect
 * both flows, then call start. Neither flow replays, so values emitted before collection begins
 * are lost.
 */
package ru.elretix.droid.dashboard.profile.restore_purchases

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import ru.elretix.droid.dashboard.R

class RestorePurchasesBilling private constructor() : CoroutineScope {

    companion object {
        /**
         * create must set the lateinit activity before anything touches billingClient, because the
         * lazy builder and every error message read it.
         */
        fun create(activity: Activity, onlySubs: Boolean = false) =
            RestorePurchasesBilling().also {
                it.activity = activity
                it.onlySubs = onlySubs
            }
    }

    /**
     * The getter builds a new SupervisorJob on every access, so each launch here gets its own
     * parent job on the main dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    //region Locals
    private lateinit var activity: Activity
    private var onlySubs: Boolean = false
    //endregion

    //region Flows
    internal val errorMutableFlow = MutableSharedFlow<String>()
    val errorFlow: SharedFlow<String>
        get() = errorMutableFlow.asSharedFlow()
    /**
     * The first element is the SKU type string (INAPP or SUBS) that the second element's purchases
     * were queried with.
     */
    internal val purchasesMutableFlow = MutableSharedFlow<Pair<String, List<Purchase>>>()
    val purchasesFlow: SharedFlow<Pair<String, List<Purchase>>>
        get() = purchasesMutableFlow.asSharedFlow()
    //endregion

    //region BillingClient
    private val billingClient: BillingClient by lazy {
        // Built lazily on the first start call. The purchases-updated listener ignores its
        // arguments, so results arrive only through the queryPurchasesAsync callbacks below.
        BillingClient
            .newBuilder(activity)
            .setListener { billingResult, purchases -> }
            .enablePendingPurchases()
            .build()
    }

    fun start() {
        tryConnect()
    }

    private fun tryConnect() {
        billingClient.startConnection(object : BillingClientStateListener {
            // Only an OK setup result goes on to queryPurchases; any other listed code ends as one
            // message on errorFlow.
            override fun onBillingSetupFinished(billingResult: BillingResult) = handleResponseCode(
                billingResult.responseCode,
                okListener = { queryPurchases() }
            )

            override fun onBillingServiceDisconnected() {
                // Reconnecting reruns the whole setup path, so a later OK setup queries purchases
                // again.
                tryConnect()
            }
        })
    }

    /**
     * ## Описание метода
     *
     * Востановление покупок:
     * для типа покупки [BillingClient.SkuType.INAPP] вызываем [BillingClient.queryPurchasesAsync]
     *
     * для типа покупки [BillingClient.SkuType.SUBS] вызываем [BillingClient.queryPurchasesAsync]
     *
     * @see [BillingClient]
     */
    fun queryPurchases() = if (billingClient.isReady) {
        // With onlySubs true, the INAPP query is skipped and at most one SUBS pair is emitted per
        // call. If the client is not ready, tryConnect runs instead, and queries follow once setup
        // succeeds.
        if (!onlySubs) {
            // The two queries run independently. If both return OK, two pairs are emitted, in the
            // order their callbacks arrive.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
                handleResponseCode(
                    billingResult.responseCode,
                    okListener = { launch { purchasesMutableFlow.emit(Pair(BillingClient.SkuType.INAPP, purchases)) } }
                )
            }
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            handleResponseCode(
                billingResult.responseCode,
                okListener = {
                    launch {
                        purchasesMutableFlow.emit(
                            Pair(
                                BillingClient.SkuType.SUBS,
                                purchases
                            )
                        )
                    }
                }
            )
        }
    } else tryConnect()

    /**
     * The switch runs inside a launched coroutine because emit suspends, so okListener also runs
     * in that coroutine. Codes not listed fall to the empty else branch and produce neither an
     * emission nor a callback.
     */
    private fun handleResponseCode(responseCode: Int, okListener: () -> Unit = {}) {
        launch {
            when (responseCode) {
                // Several codes share one message. For example, SERVICE_TIMEOUT,
                // SERVICE_DISCONNECTED, DEVELOPER_ERROR and ERROR all emit the unknown_error
                // string.
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.unknown_error
                    )
                )
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchase_unavailable_on_device
                    )
                )
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.unknown_error
                    )
                )
                // OK is the only branch that runs okListener. For a query, that listener launches
                // a further coroutine to emit the purchases pair.
                BillingClient.BillingResponseCode.OK -> okListener()
                BillingClient.BillingResponseCode.USER_CANCELED -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchase_canceled
                    )
                )
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchases_unavailable
                    )
                )
                // SERVICE_UNAVAILABLE and BILLING_UNAVAILABLE emit the same message.
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchases_unavailable
                    )
                )
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchase_unavailable
                    )
                )
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.unknown_error
                    )
                )
                BillingClient.BillingResponseCode.ERROR -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.unknown_error
                    )
                )
                // ITEM_ALREADY_OWNED and ITEM_NOT_OWNED reuse the ITEM_UNAVAILABLE message.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchase_unavailable
                    )
                )
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> errorMutableFlow.emit(
                    activity.getString(
                        R.string.error_purchase_unavailable
                    )
                )
                else -> {}
            }
        }
    }
    //endregion
}
