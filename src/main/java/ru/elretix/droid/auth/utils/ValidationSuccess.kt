/*
 * Singleton success, so validators' results are compared against it by equality.
 */
package ru.elretix.droid.auth.utils

object ValidationSuccess : ValidationResult()
