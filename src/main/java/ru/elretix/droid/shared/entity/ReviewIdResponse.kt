/*
 * Success means status equals "ok" exactly; review_id may be null.
 */
package ru.elretix.droid.shared.entity

data class ReviewIdResponse(
    val review_id: Int?,
    val status: String
) {
    fun isSuccess(): Boolean {
        return status == "ok"
    }
}
