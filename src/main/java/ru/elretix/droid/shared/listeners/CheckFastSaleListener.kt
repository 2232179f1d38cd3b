/*
 * Callback contract whose implementers supply the checkFastSale action.
 */
package ru.elretix.droid.shared.listeners

interface CheckFastSaleListener {
    fun checkFastSale()
}
