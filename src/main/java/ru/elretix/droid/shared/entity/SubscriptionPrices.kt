/*
 * Holds two subscription prices, unlimited and abonement, with fixed fallback values.
 */
package ru.elretix.droid.shared.entity

data class SubscriptionPrices(val unlimited: Float,
                              val abonement: Float) {

    companion object {
        /**
         * Returns fixed fallback prices, 549 for unlimited and 299 for abonement.
         */
        fun default(): SubscriptionPrices = SubscriptionPrices(549f, 299f)
    }

}
