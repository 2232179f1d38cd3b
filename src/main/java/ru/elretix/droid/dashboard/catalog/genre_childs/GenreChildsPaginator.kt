/*
 * Builds a paginator over a genre's child items. Its load lambda turns the requested page into an
 * offset, reads the shared search query at that moment, and asks the repository for that slice.
 * Each favorites change becomes a ModifyItem wish that finds loaded entries holding the changed
 * book and rewrites their liked flag.
 */
package ru.elretix.droid.dashboard.catalog.genre_childs

import kotlinx.coroutines.flow.map
import ru.elretix.droid.dashboard.catalog.SearchContainer
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.SelectionWithItems
import ru.elretix.droid.shared.repos.CatalogRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

/**
 * Pages start at 1 and map to offsets in steps of 15: page 1 sends offset 0, page 2 sends offset 15.
 */
class GenreChildsPaginator(
    genreId: Int,
    categoriesRepository: CatalogRepository,
    searchContainer: SearchContainer,
    changes: Changes
) : Paginator<Any>(
    { page, _ ->
        val offset = (page - 1) * Constants.Paging.PAGE_ITEMS_COUNT
        /**
         * The query is read on every load, so a change in the shared container affects later page
         * requests only.
         */
        val query = searchContainer.query

        categoriesRepository.getGenresWithChilds(genreId, offset, query)
    },
    setOf(changes.favoritesChangedFlow.map { value ->
        // Если книга которую перевели в фавориты есть на странице - обновляем статус
        Paginator.Wish.ModifyItem<Any>(
            {
                // A selection matches when any nested item has the changed book id; a single book
                // matches on its own id.
                when (it) {
                    is SelectionWithItems -> it.items.any { item -> item.bookId == value.id }
                    is BookItemNetwork -> it.bookId == value.id
                    else -> false
                }
            },
            {
                when (it) {
                    is SelectionWithItems -> {
                        // Only the nested item with the changed id takes the new flag; the others
                        // keep their current value.
                        val items = it.items.map { item ->
                            item.copy(isLiked = if (item.bookId == value.id) value.isLiked else item.isLiked)
                        }
                        it.copy(items = items)
                    }
                    is BookItemNetwork -> it.copy(isLiked = value.isLiked)
                    else -> false
                }
            },
        )
    })
)
