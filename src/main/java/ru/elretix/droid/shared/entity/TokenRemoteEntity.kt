/*
 * Carries a token and an email, plus a message that may be null.
 */
package ru.elretix.droid.shared.entity

data class TokenRemoteEntity(
		val token: String,
		val email: String,
		val message: String?
)
