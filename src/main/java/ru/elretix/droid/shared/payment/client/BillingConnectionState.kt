package ru.elretix.droid.shared.payment.client

/**
 * Состояние поключения к [BillingClient].
 */
enum class BillingConnectionState {

    DISCONNECTED,
    CONNECTED,

}
