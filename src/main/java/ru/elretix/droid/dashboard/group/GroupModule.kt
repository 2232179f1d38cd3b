/*
 * Koin wiring for the group screen: a factory takes the group id as a parameter and builds
 * GroupBooksFeature with its paginator, and the filter module is loaded.
 */
package ru.elretix.droid.dashboard.group

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import ru.elretix.droid.dashboard.group.filters.GroupFilterContainer
import ru.elretix.droid.dashboard.group.filters.groupFilterModule

val groupModule = module {
    scope<GroupFragment> {
        // Registered on the module's root scope, not on the fragment scope
        this@module.factory { (groupId: Int) ->
            val groupFilterContainer = GroupFilterContainer()
            // The feature and the paginator share the same GroupFilterContainer, made anew on each
            // factory call, so filters set through the feature reach the paginator's page
            // requests.
            GroupBooksFeature(
                    groupId = groupId,
                    booksRepository = get(),
                    errorHandler = get(),
                    paginator = groupBooksPaginator(
                            selectionId = groupId,
                            changes = get(),
                            categoriesRepository = get(),
                            groupFilterContainer = groupFilterContainer
                    ),
                    changes = get(),
                    groupsRepository = get(),
                    groupFilterContainer = groupFilterContainer
            )
        }

        // This runs while Koin builds groupModule, not each time a fragment scope opens.
        loadKoinModules(groupFilterModule)
    }
}
