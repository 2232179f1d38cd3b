/*
 * Identifies a target by its id, with an optional type and title.
 */
package ru.elretix.droid.shared.entity

import ru.elretix.droid.shared.Constants

data class Target(
        val id: Int,
        val type: Constants.TargetType?,
        val title: String?
)
