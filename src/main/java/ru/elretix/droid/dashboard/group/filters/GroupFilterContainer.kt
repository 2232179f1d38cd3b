/*
 * Mutable holder pairing the chosen filters with a text query.
 */
package ru.elretix.droid.dashboard.group.filters

import ru.elretix.droid.shared.entity.Filter

class GroupFilterContainer(
    var filters: List<Filter> = emptyList(),
    var query: String = ""
)
