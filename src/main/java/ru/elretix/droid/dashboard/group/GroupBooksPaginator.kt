/*
 * Builds a paginator over one group's books that asks the catalog repository for each page and
 * turns favorite changes into edits of items already loaded.
 */
package ru.elretix.droid.dashboard.group

import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.group.filters.GroupFilterContainer
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.repos.CatalogRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

internal fun groupBooksPaginator(
        selectionId: Int,
        categoriesRepository: CatalogRepository,
        changes: Changes,
        groupFilterContainer: GroupFilterContainer
): Paginator<BookItemNetwork> {
    // Pages count from 1 and become an item offset, so page 1 starts at 0 and page 3 at twice
    // PAGE_ITEMS_COUNT. Filters and query are read again on every request, so later changes to the
    // container apply to the next page fetched. Each favorites event becomes a ModifyItem wish
    // that sets isLiked on items whose bookId and type both match.
    return object : Paginator<BookItemNetwork>(
            getPage = { page, _ ->
                categoriesRepository.getGroupBooks(
                        selectionId,
                        ((page - 1) * Constants.Paging.PAGE_ITEMS_COUNT),
                        groupFilterContainer.filters,
                        groupFilterContainer.query

                )
            },
            bootstrapper = setOf(
                    changes.favoritesChangedFlow.map { dto ->
                        Paginator.Wish.ModifyItem<BookItemNetwork>(
                                matcher = { it.bookId == dto.id && it.type == dto.type },
                                modify = { it.copy(isLiked = dto.isLiked) }
                        )
                    }
            )
    ) {
    }
}
