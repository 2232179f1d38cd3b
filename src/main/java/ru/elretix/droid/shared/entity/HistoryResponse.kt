/*
 * Wraps the History entries in a single list field.
 */
package ru.elretix.droid.shared.entity

data class HistoryResponse(
    val history: List<History>
)
