/*
 * Immutable value for one sale: id, title, three preformatted text fields, and a target given by a
 * nullable type and an id.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class SalePresentation(
    val id: Int,
    val title: String,
    val saleCountText: String,
    val durationText: String,
    val useCountText: String,
    val targetType: Constants.TargetType?,
    val targetId: Int
)
