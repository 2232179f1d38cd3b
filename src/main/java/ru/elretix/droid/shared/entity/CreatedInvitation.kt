/*
 * Pairs a status string with an invite, and success means the status is exactly "created".
 */
package ru.elretix.droid.shared.entity

data class CreatedInvitation(val status: String, val invite: Invite) {
    val isSuccess: Boolean
        get() = status == "created"
}
