/*
 * Title and link pair shown as the button of a prepurchase window.
 */
package ru.elretix.droid.shared.entity

data class PrepurchaseButton(
    val title: String,
    val link: String
)
