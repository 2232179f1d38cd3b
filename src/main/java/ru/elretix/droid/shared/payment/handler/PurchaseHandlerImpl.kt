/*
 * Turns billing client events into the app's purchase states and publishes them on one shared
 * stream. Purchases that need confirmation are matched to the item being bought or to an earlier
 * pending one, verified with the backend, then confirmed through the client. Nothing reaches
 * subscribers until startBillingClient is running, because that call drives the whole mapping.
 * startPurchase sets currentItem, which later matching and cancel reporting read, and pendingBooks
 * keeps items whose payment was still pending. The per-book and per-SKU flows only filter the
 * shared stream.
 */
package ru.elretix.droid.shared.payment.handler

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.SKU
import ru.elretix.droid.shared.payment.interfaces.PurchaseClient.VerifyThrowable
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler
import ru.elretix.droid.shared.payment.interfaces.PurchaseHandler.State
import ru.elretix.droid.shared.repos.PurchaseRepository
import ru.elretix.droid.shared.repos.SalesRepository
import ru.elretix.droid.shared.system.storage.Prefs
import ru.elretix.droid.shared.utils.Changes
import ru.elretix.droid.shared.utils.getMinutesFromSeconds
import ru.elretix.droid.shared.utils.getSecondsFromMilliseconds

class PurchaseHandlerImpl(
    private val purchaseClient: PurchaseClient,
    private val purchaseRepository: PurchaseRepository,
    private val changes: Changes,
    private val prefs: Prefs,
    private val salesRepository: SalesRepository
) : PurchaseHandler {

    /**
     * No replay is configured, so states emitted while nobody collects are lost; null entries,
     * produced by transform, are removed in getStateFlow.
     */
    private val mutableStateFlow = MutableSharedFlow<State?>()

    override fun getStateFlow() = mutableStateFlow.filterNotNull()

    override fun isServicesUnavailableFlow(): Flow<Boolean> =
        purchaseClient.isServicesUnavailableFlow()

    /**
     * Filled when a matched purchase is still pending, so a later update for the same SKU is
     * matched after currentItem has moved on.
     */
    private val pendingBooks = mutableListOf<PurchasingItem>()
    var currentItem: PurchasingItem? = null

    /**
     * Only Bought, Canceled and Pending are filtered by id; Failure, FlowLaunching and any other
     * state go to every collector. Bought with id 5 reaches flowForBook(5) but not flowForBook(7).
     */
    override fun flowForBook(id: Int) = object : Flow<State> {
        override suspend fun collect(collector: FlowCollector<State>) =
            getStateFlow().collect(object : FlowCollector<State> {
                override suspend fun emit(value: State) {
                    val condition = when (value) {
                        is State.Bought -> value.id == id
                        is State.Canceled -> value.id == id
                        is State.Pending -> value.id == id
                        else -> true
                    }
                    if (condition) collector.emit(value)
                }
            })
    }

    /**
     * Same filtering as flowForBook, keyed by SKU instead of id.
     */
    override fun flowForSku(sku: String) = object : Flow<State> {
        override suspend fun collect(collector: FlowCollector<State>) =
            getStateFlow().collect(object : FlowCollector<State> {
                override suspend fun emit(value: State) {
                    val condition = when (value) {
                        is State.Bought -> value.sku == sku
                        is State.Canceled -> value.sku == sku
                        is State.Pending -> value.sku == sku
                        else -> true
                    }
                    if (condition) collector.emit(value)
                }
            })
    }

    override suspend fun getSkuDetail(sku: String, skuType: String) =
        purchaseClient.getSkuDetails(sku, skuType)

    override suspend fun startBillingClient() {
        val flow = transform(purchaseClient.getStateFlow())
        // emitAll suspends for as long as the client's flow runs, so this call does not return
        // while billing events keep coming.
        mutableStateFlow.emitAll(flow)
    }

    override suspend fun startPurchase(sku: String, bookId: Int?, type: Constants.TargetType) {
        // This one SKU skips the billing client and is verified directly with the backend.
        if (sku != "com.elretix.bookstore.free") {
            currentItem = PurchasingItem(bookId, type, sku)
            val skuType = when (type) {
                // Books and audiobooks are one-time "inapp" products; every other target type is
                // bought as "subs".
                Constants.TargetType.Book, Constants.TargetType.Audiobook -> "inapp"
                else -> "subs"
            }
            purchaseClient.startPurchase(sku, skuType)
        } else {
            // Free items are verified directly with the backend, without billing
            val verified = purchaseRepository.verify(
                checkNotNull(bookId), type = type.networkValue
            )
            if (verified) mutableStateFlow.emit(State.Bought(bookId, sku, null))
            else mutableStateFlow.emit(State.Failure(Throwable()))
        }
    }

    override suspend fun addBookToSubscription(id: Int, type: String) {
        purchaseRepository.verify(id, type = type)
        changes.onBooksChanged()
    }

    /**
     * For each purchase, currentItem wins if its SKU is in the purchase's SKUs; otherwise the
     * first matching pendingBooks entry is used.
     */
    suspend fun confirmPurchases(purchases: List<Purchase>) = purchases.forEach { purchase ->
        val purchasingItem = currentItem?.takeIf { purchase.skus.contains(it.sku) }
            ?: pendingBooks.find { purchase.skus.contains(it.sku) }

        val state = if (purchasingItem != null) {
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                pendingBooks += purchasingItem
                State.Pending(purchasingItem.id, purchasingItem.sku, purchasingItem.type)
            } else verify(purchasingItem.id, purchase, purchasingItem.type, purchasingItem.sku)
        } else {
            // Purchases not started from this session are accepted only for known subscription SKUs
            val isOk = purchase.skus.any { sku -> SKU.values().any { it.value == sku } }
            if (isOk) {
                val sku = purchase.skus.first()
                // A null bookId makes verify use verifySubscription; only the first SKU is
                // reported.
                verify(null, purchase, Constants.TargetType.Subscription, sku)
            } else State.Failure(VerifyThrowable)
        }
        mutableStateFlow.emit(state)
    }

    private suspend fun verify(
        bookId: Int?,
        purchase: Purchase,
        type: Constants.TargetType,
        sku: String
    ): State {
        val ok = if (bookId == null) purchaseRepository.verifySubscription(
            purchase.originalJson, purchase.signature
        )
        else purchaseRepository.verify(
            bookId, purchase.originalJson, purchase.signature, type.networkValue
        )

        // The subscription flags are written as soon as the backend accepts, before the client
        // confirmation below.
        if (ok) {
            when (sku) {
                SKU.SUBSCRIPTION.value -> prefs.isTicketActive = true
                SKU.UNLIMITED_SUBSCRIPTION.value -> {
                    prefs.isUnlimitedSubscriptionActive = true
                    prefs.isTrialAccepted = true
                }
            }
        }
        // Backend rejection is checked first, then confirmation; both yield Failure with
        // VerifyThrowable, and only full success checks sales and signals changed books.
        return when {
            !ok -> State.Failure(VerifyThrowable)
            !purchaseClient.confirmPurchase(purchase, bookId) -> State.Failure(
                VerifyThrowable
            )
            else -> {
                checkFastSale()
                changes.onBooksChanged()
                State.Bought(bookId, sku, purchase)
            }
        }
    }

    /**
     * Runs only while no fast sale is stored; storing null when none qualifies means the next
     * successful purchase fetches again. Any thrown error is swallowed, so the purchase result
     * stays as it is.
     */
    private suspend fun checkFastSale() = try {
        if (prefs.lastFastSale == null) {
            val list = salesRepository.getSales()
            // Only the first sale counts, if it is untargeted and expires in less than 17 minutes
            val fastSale = list?.firstOrNull()?.takeIf { sale ->
                sale.target_type == null &&
                        (sale.expired_at - System.currentTimeMillis().getSecondsFromMilliseconds()).getMinutesFromSeconds() < 17
            }
            prefs.lastFastSale = fastSale
        }
        Unit
    } catch (e: Throwable) {
    }

    private suspend fun transform(flow: Flow<PurchaseClient.State>): Flow<State?> = object : Flow<State?> {
        override suspend fun collect(collector: FlowCollector<State?>) = flow.collect {
            // Canceled takes its id and SKU from currentItem, with an empty SKU when no purchase
            // was started.
            val state = when (it) {
                is PurchaseClient.State.Failure -> State.Failure(it.throwable)
                is PurchaseClient.State.Canceled -> State.Canceled(currentItem?.id, currentItem?.sku ?: "")
                is PurchaseClient.State.FlowLaunching -> State.FlowLaunching(it.flowLauncher)
                is PurchaseClient.State.ConfirmationRequired -> {
                    // confirmPurchases emits its own states straight into mutableStateFlow, so
                    // this branch passes null on.
                    confirmPurchases(it.purchases)
                    null
                }
                else -> null
            }
            collector.emit(state)
        }
    }
}
