/*
 * Couples an id and a target type with a sku string in one immutable value.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class PendingBook(val id: Int,
                       val targetType: Constants.TargetType,
                       val sku: String)
