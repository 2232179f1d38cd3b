/*
 * Holds a review author's id, full name and optional pictures.
 */
package ru.elretix.droid.shared.entity.review

import ru.elretix.droid.shared.entity.Pictures

data class ReviewUser(
        val id: Int,
        val full_name: String,
        val pictures: Pictures?
)
