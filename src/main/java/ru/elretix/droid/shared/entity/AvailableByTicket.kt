/*
 * Holds two nullable flags, saled and personal, for availability by ticket.
 */
package ru.elretix.droid.shared.entity

data class AvailableByTicket(
    val saled: Boolean?,
    val personal: Boolean?
)
