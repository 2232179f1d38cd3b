package ru.elretix.droid.shared.entity

/**
 * Answer of a subscription-request link: the page to open in the browser.
 */
data class SubscriptionRequestResponse(
    val url: String
)
