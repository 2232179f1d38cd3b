/*
 * Path fragments that deep-link parsing searches for in a fixed order.
 */
package ru.elretix.droid.shared.utils

enum class ServerPaths(val path: String) {
    AUDIOBOOK("/-/a/"),
    GROUP("/-/g/"),
    AUTHOR("/-/r/"),
    SUBSCRIPTION("/-/t"),
    INVITATION("/-/i/"),
    SUBSCRIPTION_REQUEST("/-/s/"),
    PROMO_OR_AUTH("/-/")
}
