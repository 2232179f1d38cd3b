/*
 * Koin wiring: within GroupFilterBottomFragment's scope, each request builds a new
 * GroupFilterFeature from a caller-supplied filter list.
 */
package ru.elretix.droid.dashboard.group.filters

import org.koin.dsl.module
import ru.elretix.droid.shared.entity.Filter

val groupFilterModule = module {

    scope<GroupFilterBottomFragment> {
        factory { (filters: List<Filter>) ->
            GroupFilterFeature(
                filterEntityCreator = FilterEntityCreator(),
                selectedFilters = filters
            )
        }
    }
}
