/*
 * Pairs a numeric id and a liked flag with a Constants target type.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class FavoriteBookDTO(
    val id: Int,
    val isLiked: Boolean,
    val type: Constants.TargetType
)
