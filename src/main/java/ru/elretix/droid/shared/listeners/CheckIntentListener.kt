/*
 * Callback contract whose implementers supply the checkIntent action.
 */
package ru.elretix.droid.shared.listeners

interface CheckIntentListener {
    fun checkIntent()
}
