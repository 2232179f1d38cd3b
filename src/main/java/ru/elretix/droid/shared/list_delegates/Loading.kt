package ru.elretix.droid.shared.list_delegates

/**
 * Stateless singleton: every reference is the same instance, so equality checks always match.
 */
object Loading
