/*
 * Prepurchase window text together with its single button.
 */
package ru.elretix.droid.shared.entity

data class PrepurchaseWindow(
    val description: String,
    val button: PrepurchaseButton
)
