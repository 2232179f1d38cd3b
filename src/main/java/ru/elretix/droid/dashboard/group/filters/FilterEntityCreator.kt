/*
 * Builds the flat list that the filter sheet shows. Groups follow the declaration order of
 * FilterGroupType, and each group adds a title item and then one item per filter it holds. Each
 * filter item is checked when it appears in the passed selection, and it takes the group's
 * multiselect flag. Two `when` mappings give the string resources.
 */
package ru.elretix.droid.dashboard.group.filters

import androidx.annotation.StringRes
import ru.elretix.droid.dashboard.R
import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.FilterEntity
import ru.elretix.droid.shared.entity.FilterGroupType

class FilterEntityCreator {

    /**
     * With the default empty selection every item comes back unchecked. For a group with three
     * filters, the indexes are 0 to 2 and lastIndex is 2, so only the third item gets lastInGroup
     * = true.
     */
    operator fun invoke(selectedFilters: List<Filter> = emptyList()): List<FilterEntity> {
        val list = mutableListOf<FilterEntity>()
        FilterGroupType.values().forEach { type ->
            list.add(FilterEntity.Title(getTitleRes(type)))
            val map = type.filters.mapIndexed { index, filter ->
                FilterEntity.Entity(
                    type = filter,
                    titleRes = getTitleRes(filter),
                    isChecked = selectedFilters.contains(filter),
                    multiselect = type.multiselect,
                    lastInGroup = type.filters.lastIndex == index
                )
            }
            list.addAll(map)
        }
        return list
    }

    @StringRes
    private fun getTitleRes(type: FilterGroupType): Int {
        // The `when` is used as a value and has no else branch, so a new group or filter constant
        // will not compile until it is mapped here.
        return when (type) {
            FilterGroupType.Format -> R.string.format
            FilterGroupType.Language -> R.string.language
            FilterGroupType.Sort -> R.string.sort_by
        }
    }

    @StringRes
    private fun getTitleRes(filter: Filter): Int {
        return when (filter) {
            Filter.AUDIO            -> R.string.audiobook
            Filter.AUDIO_AND_TEXT   -> R.string.audio_and_text
            Filter.EPUB             -> R.string.electr_book
            Filter.RUS              -> R.string.russian
            Filter.ENG              -> R.string.english
            Filter.DEFAULT          -> R.string.by_default
            Filter.POPULAR          -> R.string.more_popular
            Filter.RATING           -> R.string.by_rating
            Filter.DATE             -> R.string.by_publish_date
        }
    }
}
