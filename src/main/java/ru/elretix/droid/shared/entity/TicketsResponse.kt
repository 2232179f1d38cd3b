/*
 * Holds a list of tickets together with one ticket held separately as current.
 */
package ru.elretix.droid.shared.entity

data class TicketsResponse(
		val tickets: List<Ticket>,
		val current: Ticket
)
