/*
 * Keeps the selection state of a group filter screen as a pure update function, where each message
 * yields a new State holding both the chosen filters and the display entities that
 * filterEntityCreator builds from them. InitialMsg, sent at start, seeds the state from the
 * constructor's list. OnFilterSelect toggles one filter and honours single-select groups. Reset
 * clears the selection. Cmd and News have no subtypes here, and the side-effect handler returns a
 * default SideEffect.
 */
package ru.elretix.droid.dashboard.group.filters

import ru.elretix.droid.shared.entity.Filter
import ru.elretix.droid.shared.entity.FilterEntity
import ru.elretix.droid.shared.entity.FilterGroupType
import ru.elretix.droid.shared.ui.base.elm.SideEffect
import ru.elretix.droid.shared.ui.base.elm.Update
import ru.elretix.droid.shared.ui.base.elm.ViewModelFeature

class GroupFilterFeature(
    filterEntityCreator: FilterEntityCreator,
    selectedFilters: List<Filter>
) : ViewModelFeature<GroupFilterFeature.State, GroupFilterFeature.Cmd, GroupFilterFeature.Msg, GroupFilterFeature.News>(
    State(),
    setOf(Msg.InitialMsg),
    { msg, state ->
        when (msg) {
            Msg.InitialMsg -> {
                Update(
                    state.copy(
                        filters = filterEntityCreator(selectedFilters),
                        selectedFilters = selectedFilters
                    )
                )
            }

            is Msg.OnFilterSelect -> {
                // Copies the current selection so the previous State's list is left untouched.
                val filters = state.selectedFilters.toMutableList()

                // A filter that is already selected is deselected, whatever its group.
                if (filters.contains(msg.filter)) {
                    filters.remove(msg.filter)
                } else {
                    // Finds the group that lists the filter; first throws NoSuchElementException
                    // if no FilterGroupType contains it.
                    val type =
                        FilterGroupType.values().first { it.filters.contains(msg.filter) }

                    if (type.multiselect) {
                        filters.add(msg.filter)
                    } else {
                        // Single-select group: drop the other filters of the same group
                        filters.removeAll { type.filters.contains(it) }
                        filters.add(msg.filter)
                    }
                }

                Update(
                    state.copy(
                        filters = filterEntityCreator(filters),
                        selectedFilters = filters
                    )
                )
            }

            Msg.Reset -> {
                // Only the selection is cleared, while filters keeps the entities built for the
                // previous selection.
                Update(state.copy(selectedFilters = emptyList()))
            }
        }
    },
    { SideEffect() }
) {

    data class State(
        val filters: List<FilterEntity> = emptyList(),
        val selectedFilters: List<Filter> = emptyList()
    )

    sealed class Msg {
        object InitialMsg : Msg()

        data class OnFilterSelect(
            val filter: Filter
        ) : Msg()

        object Reset : Msg()
    }

    sealed class Cmd

    sealed class News
}
