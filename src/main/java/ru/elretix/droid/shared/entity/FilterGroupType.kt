/*
 * Groups filters by kind; only Sort is multiselect, and POPULAR belongs to no group.
 */
package ru.elretix.droid.shared.entity

enum class FilterGroupType(val filters: List<Filter>, val multiselect: Boolean = false) {
    Format(listOf(Filter.AUDIO, Filter.AUDIO_AND_TEXT, Filter.EPUB)),
    Language(listOf(Filter.RUS, Filter.ENG)),
    Sort(listOf(Filter.DEFAULT, Filter.RATING, Filter.DATE), true)
}
