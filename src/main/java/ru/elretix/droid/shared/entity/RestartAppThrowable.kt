/*
 * A single Throwable instance with no message or cause.
 */
package ru.elretix.droid.shared.entity

object RestartAppThrowable : Throwable()
