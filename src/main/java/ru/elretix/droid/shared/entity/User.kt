/*
 * Holds an email and a nullable session id; id defaults to 0 and name to null.
 */
package ru.elretix.droid.shared.entity

data class User(
		val email: String,
		val sessionId: String?,
		val id: Int = 0,
		val name: String? = null
)
