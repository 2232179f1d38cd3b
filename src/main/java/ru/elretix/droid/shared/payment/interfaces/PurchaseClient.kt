/*
 * Declares the low-level billing client contract built on Play Billing's SkuDetails and Purchase
 * types. Its suspend methods look up details, start a purchase and confirm one. Purchase progress
 * is reported through the State flow, not through return values. A separate Boolean flow reports
 * when billing services are unavailable.
 */
package ru.elretix.droid.shared.payment.interfaces

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.Flow

interface PurchaseClient {

    sealed class State {
        object Init : State()
        /**
         * The launcher needs an Activity, so a collector with UI access must call it to show the
         * billing flow and get its BillingResult.
         */
        data class FlowLaunching(val flowLauncher: (Activity) -> BillingResult) : State()
        object Canceled : State()
        data class ConfirmationRequired(val purchases: List<Purchase>) : State()
        data class Failure(val throwable: Throwable) : State()
    }

    /**
     * Singleton throwables can be matched by identity when they arrive inside Failure.
     */
    object UserCanceledThrowable : Throwable()
    object PurchaseUnavailableThrowable : Throwable()
    object ServicesUnavailableThrowable : Throwable()
    object VerifyThrowable : Throwable()

    /**
     * Each entry maps to the product id string used as a sku argument.
     */
    enum class SKU(val value: String) {
        SUBSCRIPTION("elretix_sub"),
        UNLIMITED_SUBSCRIPTION("elretix_all_books_sub")
    }

    fun connect()

    suspend fun getSkuDetails(sku: String, skuType: String): SkuDetails?

    suspend fun startPurchase(sku: String, skuType: String)

    /**
     * The bookId may be null when the purchase is not tied to a book.
     */
    suspend fun confirmPurchase(purchase: Purchase, bookId: Int?): Boolean

    fun isServicesUnavailableFlow(): Flow<Boolean>

    fun getStateFlow(): Flow<State>

}
