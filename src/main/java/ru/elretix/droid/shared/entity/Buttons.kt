/*
 * Closed set of action-button kinds; Buy, BuySubscription and BuyTicket carry their own label
 * text, the others are singletons.
 */
package ru.elretix.droid.shared.entity

sealed class Buttons {
    object Read : Buttons()
    object Listen : Buttons()
    data class Buy(val text: CharSequence) : Buttons()
    object FreeBuy : Buttons()
    object AddToTicket : Buttons()
    data class BuySubscription(val text: CharSequence) : Buttons()
    data class BuyTicket(val text: CharSequence) : Buttons()

    /**
     * None means no action button.
     */
    object None : Buttons()
}
