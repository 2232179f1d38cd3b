/*
 * Holds the optional item id, its target type and the SKU being bought.
 */
package ru.elretix.droid.shared.payment.handler

import ru.elretix.droid.shared.Constants

data class PurchasingItem(
    val id: Int?,
    val type: Constants.TargetType,
    val sku: String
)
