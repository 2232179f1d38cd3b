/*
 * Pairs a status with a gift; isSuccess is true only when status is exactly "created".
 */
package ru.elretix.droid.shared.entity

data class GiftResponse(val status: String, val gift: Gift) {
    fun isSuccess(): Boolean {
        return status == "created"
    }
}
