/*
 * Holds one subscription's type, titles, renewal time, description and prices, with every field
 * nullable.
 */
package ru.elretix.droid.shared.entity

data class Subscription(val subtype: String?,
                        val title: String?,
                        val renewal_time: Long?,
                        val renewal_title: String?,
                        val description: String?,
                        val prices: Prices?)
