/*
 * Pairs the original JSON text of a subscription receipt with its signature.
 */
package ru.elretix.droid.shared.entity

data class SubscriptionReceipt(
        val originalJson: String,
        val signature: String
)
