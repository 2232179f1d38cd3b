/*
 * Loads pages of genres for the catalog paginator, filtered by the current search query.
 */
package ru.elretix.droid.dashboard.catalog

import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.Selection
import ru.elretix.droid.shared.repos.CatalogRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator

/**
 * Page 1 maps to offset 0 and page 2 to PAGE_ITEMS_COUNT. The query is read again on each call.
 */
class GenresPaginator(
    categoriesRepository: CatalogRepository,
    searchContainer: SearchContainer
) : Paginator<Selection>(
    getPage = { page, _ ->
        categoriesRepository.getGenres((page - 1) * Constants.Paging.PAGE_ITEMS_COUNT, searchContainer.query)
    }
)
