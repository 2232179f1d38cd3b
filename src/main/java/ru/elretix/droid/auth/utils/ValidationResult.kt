/*
 * Sealed base for validation outcomes, told apart with is checks.
 */
package ru.elretix.droid.auth.utils

sealed class ValidationResult
