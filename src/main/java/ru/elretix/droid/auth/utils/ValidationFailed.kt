/*
 * Failure result carrying the string resource ID shown as the field error.
 */
package ru.elretix.droid.auth.utils

class ValidationFailed(val errorResId: Int) : ValidationResult()
