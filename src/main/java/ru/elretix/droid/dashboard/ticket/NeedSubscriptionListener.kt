/*
 * Callbacks through which a host receives the dialog's buy and selection actions.
 */
package ru.elretix.droid.dashboard.ticket

interface NeedSubscriptionListener {
    fun onNeedSubscription()
    fun openSelection()
}
