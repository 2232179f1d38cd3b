/*
 * Wraps the Play Billing client so a purchase runs from product lookup to confirmation, with
 * progress published as State values. startPurchase looks up the product's SkuDetails and emits
 * FlowLaunching, which holds a launcher that takes an Activity. The purchase-updates callback then
 * emits ConfirmationRequired with the returned purchases, and confirmPurchase acknowledges or
 * consumes them. Billing response codes from setup, lookups and purchase updates pass through
 * handleResponseCode, which turns errors into Failure states and keeps a separate flag for
 * unavailable billing services. The connection opens at construction and is reopened if needed
 * before each product lookup.
 */
package ru.elretix.droid.shared.payment.client

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import ru.elretix.droid.shared.payment.client.BillingConnectionState.CONNECTED
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.PurchaseUnavailableThrowable
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.ServicesUnavailableThrowable
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.State
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.State.ConfirmationRequired
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.State.Failure
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.State.FlowLaunching
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.UserCanceledThrowable

class PurchaseClientImpl(
    context: Context,
) : PurchaseClient {

    /**
     * Exposed read-only; State.Init holds until the first billing callback or purchase attempt
     * changes it.
     */
    override fun getStateFlow(): Flow<State> = stateMutableFlow.asStateFlow()
    private val stateMutableFlow = MutableStateFlow<State>(State.Init)

    override fun isServicesUnavailableFlow(): Flow<Boolean> = isServicesUnavailableMutableFlow.asStateFlow()
    /**
     * Set true on service, feature or billing unavailability codes and reset to false on any OK
     * code, so it reflects the latest response that carried one of those codes.
     */
    private val isServicesUnavailableMutableFlow = MutableStateFlow(false)

    /**
     * On OK a null purchase list is published as an empty ConfirmationRequired; other codes become
     * Failure states. This must be initialized before billingClient below, which registers it.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        handleResponseCode(billingResult.responseCode) {
            stateMutableFlow.value = ConfirmationRequired(purchases ?: emptyList())
        }
    }

    override fun connect() = connectToBilling()

    /**
     * A null lookup, including a failed connection, emits a Failure with a plain Throwable.
     * Otherwise the UI must call the launcher with an Activity to show the purchase screen.
     */
    override suspend fun startPurchase(sku: String, skuType: String) {
        val flowLauncher = getSkuDetails(sku = sku, skuType = skuType)
            ?.let { createPaymentLauncher(it) }
        stateMutableFlow.value = flowLauncher?.let { FlowLaunching(flowLauncher) }
            ?: Failure(Throwable())
    }

    /**
     * A null bookId only acknowledges, and an already-acknowledged purchase counts as success
     * without a call. A non-null bookId consumes. Either call returns true only for OK.
     */
    override suspend fun confirmPurchase(purchase: Purchase, bookId: Int?): Boolean {
        return if (bookId == null) {
            if (!purchase.isAcknowledged) acknowledge(purchase) else true
        } else {
            consume(purchase)
        }
    }

    private var currentSku: Pair<String, SkuDetails>? = null

    /**
     * Kotlin runs initializers top to bottom, so this sits after the listener it registers and
     * before the init block whose connect() uses it.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    init {
        connect()
    }

    override suspend fun getSkuDetails(
        sku: String,
        skuType: String,
    ): SkuDetails? = suspendCoroutine { continuation ->
        if (sku == currentSku?.first) {
            continuation.resume(currentSku!!.second)
        }
        // Each lookup goes through connectToBilling; if setup does not reach CONNECTED, the caller
        // gets null.
        connectToBilling { state ->
            if (state == CONNECTED) {
                billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                        .setSkusList(listOf(sku))
                        .setType(skuType)
                        .build(),
                    SkuDetailsResponseListener { billingResult, skuDetailsList ->
                        handleResponseCode(billingResult.responseCode)
                        // The response code updates the state flows first, then the first
                        // SkuDetails is returned whatever the code, which is null when the list is
                        // null or empty.
                        continuation.resume(skuDetailsList?.firstOrNull())
                    }
                )
            } else {
                continuation.resume(null)
            }
        }
    }

    /**
     * Delays launchBillingFlow until the UI supplies an Activity. The returned BillingResult only
     * reports the launch; the purchase outcome arrives through purchasesUpdatedListener.
     */
    private fun createPaymentLauncher(skuDetails: SkuDetails): (Activity) -> BillingResult = { ctx ->
        billingClient.launchBillingFlow(ctx, BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        )
    }

    private fun connectToBilling(
        stateListener: (BillingConnectionState) -> Unit = {},
    ) {
        // A ready client skips setup and reports CONNECTED at once, on the caller's thread.
        if (billingClient.isReady) {
            stateListener(CONNECTED)
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Setup results also update the state flows, so BILLING_UNAVAILABLE at startup
                    // sets the unavailable flag and a Failure state.
                    handleResponseCode(billingResult.responseCode)
                    val state = when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> CONNECTED
                        else -> BillingConnectionState.DISCONNECTED
                    }
                    stateListener(state)
                }

                // No reconnect happens here; a later getSkuDetails starts a new connection if the
                // client is not ready.
                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * In Play Billing, consuming lets the same product be bought again, while acknowledging keeps
     * it owned.
     */
    private suspend fun consume(purchase: Purchase): Boolean = suspendCoroutine { continuation ->
        billingClient.consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { billingResult, _ ->
            continuation.resume(billingResult.responseCode == OK)
        }
    }

    private suspend fun acknowledge(purchase: Purchase): Boolean = suspendCoroutine { continuation ->
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { billingResult ->
            continuation.resume(billingResult.responseCode == OK)
        }
    }

    /**
     * Maps a billing response code to state updates; [okListener] runs only on success.
     */
    private fun handleResponseCode(
        responseCode: Int,
        okListener: () -> Unit = {},
    ) = when (responseCode) {
        // These errors become a Failure with a plain Throwable and leave the unavailable flag as
        // it was.
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.DEVELOPER_ERROR,
        BillingClient.BillingResponseCode.ERROR,
        -> {
            stateMutableFlow.value = Failure(Throwable())
        }
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
        -> {
            isServicesUnavailableMutableFlow.value = true
            stateMutableFlow.value = Failure(ServicesUnavailableThrowable)
        }
        // OK clears the unavailable flag before the success callback runs, so a recovered service
        // resets it.
        OK -> {
            isServicesUnavailableMutableFlow.value = false
            okListener()
        }
        BillingClient.BillingResponseCode.USER_CANCELED -> {
            stateMutableFlow.value = Failure(UserCanceledThrowable)
        }
        // Item-level problems such as an item already owned share one
        // PurchaseUnavailableThrowable; any code not listed leaves both flows unchanged.
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
        -> {
            stateMutableFlow.value = Failure(PurchaseUnavailableThrowable)
        }
        else -> Unit
    }
}
