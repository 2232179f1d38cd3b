/*
 * Prepurchase answer, where the window and the status may each be absent.
 */
package ru.elretix.droid.shared.entity

data class PrepurchaseResponse(
    val window: PrepurchaseWindow?,
    val status: String?
)
