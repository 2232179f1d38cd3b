/*
 * An exception type whose message is a required non-null string.
 */
package ru.elretix.droid.shared.entity

data class ErrorRemoteEntity(override val message: String) : Throwable()
