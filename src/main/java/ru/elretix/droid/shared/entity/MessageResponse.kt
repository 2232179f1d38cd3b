/*
 * Pairs a status string with optional message text that may be null.
 */
package ru.elretix.droid.shared.entity

data class MessageResponse(
    val status: String,
    val message: String?
)
