/*
 * Describes one survey question with its id, title, kind and placeholder text.
 */
package ru.elretix.droid.shared.entity

data class SurveyItem(
        val id: Int,
        val title: String,
        val type: SurveyItemType,
        val placeholder: String
) {
        /**
         * Mutable and declared outside the constructor, so equals, hashCode, copy and toString
         * ignore it.
         */
        var extendedText: String? = null
}
