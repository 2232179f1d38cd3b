/*
 * Declares the app-level purchase contract, which adds book ids and target types on top of raw
 * SKUs. Each state except FlowLaunching and Failure carries the sku, and most also carry the
 * optional id, so flowForBook and flowForSku can narrow the shared state stream to one item.
 * startBillingClient is a suspend call separate from purchasing, and availability is exposed as
 * its own Boolean flow.
 */
package ru.elretix.droid.shared.payment.interfaces

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.Flow
import ru.elretix.droid.shared.Constants

interface PurchaseHandler {
    sealed class State {
        /**
         * The purchase is nullable, so Bought can be emitted without a Play Purchase object.
         */
        data class Bought(val id: Int?, val sku: String, val purchase: Purchase?) : State()
        data class Pending(val id: Int?, val sku: String, val type: Constants.TargetType) : State()
        data class FlowLaunching(val flowLauncher: (Activity) -> BillingResult) : State()
        data class Failure(val throwable: Throwable) : State()
        data class Canceled(val id: Int?, val sku: String) : State()
    }

    companion object {
        /**
         * The free SKU is a fixed string kept apart from the paid SKU enum.
         */
        const val SKU_FREE: String = "com.elretix.bookstore.free"
    }

    suspend fun startBillingClient()

    suspend fun getSkuDetail(
        sku: String,
        skuType: String,
    ): SkuDetails?

    suspend fun startPurchase(sku: String, bookId: Int?, type: Constants.TargetType)

    /**
     * The type here is a plain String, unlike the TargetType used by startPurchase.
     */
    suspend fun addBookToSubscription(id: Int, type: String)

    fun getStateFlow(): Flow<State>

    fun flowForBook(id: Int): Flow<State>

    fun flowForSku(sku: String): Flow<State>

    fun isServicesUnavailableFlow(): Flow<Boolean>

}
