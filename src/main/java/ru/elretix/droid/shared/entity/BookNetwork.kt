/*
 * Holds one book record received from the network, with nested authors, prices, rating and file
 * links. The nullable purchase flag is private and is read only through a derived non-null
 * property.
 */
package ru.elretix.droid.shared.entity

import com.google.gson.JsonElement
import ru.elretix.droid.shared.Constants

data class BookNetwork(
    val id: Int,
    val type: Constants.TargetType,
    val title: String,
    val authors: List<IdName>,
    val actors: String?,
    val description: String,
    private val purchased: Boolean?,
    val pictures: Pictures?,
    val has_text: Boolean?,
    val bundle: Bundle?,
    val prices: Prices,
    val my_likes_count: Any?,
    val gifted: Boolean,
    val available: Boolean,
    val likes_count: Any?,
    val available_by_ticket: JsonElement?,
    val ticket_purchase_type: Int?,
    val file: UrlSize?,
    val keywords: String?,
    val rating: BookRating,
    val available_by_subscription: Boolean,
    val new: Boolean,
    val fragment: UrlSize?) {

    /**
     * A missing purchased value counts as not purchased, so callers always get true or false.
     */
    val isPurchased: Boolean
        get() = purchased ?: false

    companion object {
        object PurchaseTypes {
            const val SHOWCASE: Int = 1
            const val SPECIAL: Int = 2
        }
    }

}
