/*
 * Checks purchases with the server and keeps subscription state in Prefs so other code can read it
 * without a network call. Each verify method returns the server's isOk flag. checkSubscriptions
 * refreshes the unlimited subscription first and then the ticket, and each call updates its own
 * preference flags. updateSubsPrices saves prices only when both subtypes give a ruble price.
 */
package ru.elretix.droid.shared.repos

import android.util.Base64
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.SubscriptionPrices
import ru.elretix.droid.shared.entity.SubscriptionReceipt
import ru.elretix.droid.shared.entity.Ticket
import ru.elretix.droid.shared.entity.Window
import ru.elretix.droid.shared.network.MainApiClient
import ru.elretix.droid.shared.system.storage.Prefs

class PurchaseRepository(
    private val apiClient: MainApiClient,
    private val prefs: Prefs,
) {
    suspend fun verify(
        bookId: Int,
        receipt: String? = null,
        signature: String? = null,
        type: String?
    ): Boolean {
        // Only this single-book path Base64-encodes the receipt; a null receipt stays null and is
        // passed on unchanged.
        val base64Value = receipt?.encodeReceiptWithBase64()
        val verifyResponse = apiClient.verify(base64Value, signature, bookId, type)
        return verifyResponse.isOk
    }

    suspend fun verifySubscription(
        receipt: String? = null,
        signature: String? = null
    ): Boolean {
        // Unlike verify, the receipt is sent to the server as given, without encoding.
        return apiClient.verify(receipt, signature).isOk
    }

    suspend fun verifySubscriptions(receipts: List<SubscriptionReceipt>): Boolean {
        val result = mutableListOf<Boolean>()
        // Every receipt is sent, even after one fails; the result is true only if all of them
        // pass, and also true for an empty list.
        receipts.forEach {
            result += apiClient.verify(it.originalJson, it.signature).isOk
        }
        return result.all { it }
    }

    suspend fun getPrepurchaseWindow(type: Constants.TargetType, id: Int? = null): Window {
        return apiClient.prepurchase(type.networkValue, id)
            .window?.run {
                // If the response has no window, the !! below throws a NullPointerException.
                Window(description, button.title, button.link)
            }!!
    }

    suspend fun getSubscriptionTickets(): Ticket {
        val subscriptions = apiClient.getTickets()
        val result = subscriptions.current
        prefs.isTicketActive = result.isActive()
        return result
    }

    suspend fun getUnlimitedSubscription(): Ticket? {
        val subscription = apiClient.getAllBooksSubscriptions()
        val result = subscription.objects
            ?.firstOrNull { it.subscription?.subtype == "unlimited" && it.isActive() }

        // сохраняем в SharedPrefs, что триал подписка была активирована при наличии подходящей под условия
        if (result != null) {
            prefs.isTrialAccepted = true
        }

        // isTrialAccepted is only ever set to true here, but this flag goes back to false whenever
        // no active unlimited subscription is found.
        prefs.isUnlimitedSubscriptionActive = result != null
        return result
    }

    suspend fun checkSubscriptions() {
        getUnlimitedSubscription()
        getSubscriptionTickets()
    }

    suspend fun updateSubsPrices() {
        val loaded = apiClient.getAllSubscriptions()
        val ticket = loaded.objects
            ?.firstOrNull { it.subtype == "ticket" }
            ?.prices?.android?.current?.rur
        val unlimited = loaded.objects
            ?.firstOrNull { it.subtype == "unlimited" }
            ?.prices?.android?.current?.rur

        // If either price is missing, the prices saved earlier stay unchanged.
        if (ticket == null || unlimited == null) return
        prefs.subscriptionPrices = SubscriptionPrices(unlimited, ticket)
    }

    private fun String.encodeReceiptWithBase64(): String {
        // Base64.DEFAULT wraps long output with line breaks, so the encoded receipt can contain
        // newlines.
        return String(Base64.encode(this.toByteArray(), Base64.DEFAULT))
    }
}
