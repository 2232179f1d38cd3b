/*
 * List rows: either a title header, or a filter with checked, multiselect and last-in-group flags.
 */
package ru.elretix.droid.shared.entity

import androidx.annotation.StringRes

sealed class FilterEntity() {
    data class Title(@StringRes val titleRes: Int) : FilterEntity()
    data class Entity(
        val type: Filter,
        @StringRes val titleRes: Int,
        val isChecked: Boolean,
        val multiselect: Boolean,
        val lastInGroup: Boolean,
    ) : FilterEntity()
}
