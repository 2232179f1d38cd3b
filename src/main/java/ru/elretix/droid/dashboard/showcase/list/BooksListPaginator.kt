/*
 * Builds a paginator of books for one list type that loads pages from the catalog repository by
 * offset. Favorite changes update the liked flag on books that are already loaded.
 */
package ru.elretix.droid.dashboard.showcase.list

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.entity.BookListType
import ru.elretix.droid.shared.repos.CatalogRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

/**
 * Pages count from 1, so page 1 asks for offset 0 and page 3 asks for offset 2 × PAGE_ITEMS_COUNT.
 * The second getPage argument is ignored.
 */
fun booksListPaginator(
    type: BookListType,
    changes: Changes,
    categoriesRepository: CatalogRepository
) = object : Paginator<BookItemNetwork>(
    getPage = { page, _ -> categoriesRepository.getBooksList((page - 1) * Constants.Paging.PAGE_ITEMS_COUNT, type) },
    bootstrapper = changes.run {
        setOf(
            favoritesChangedFlow.map { dto ->
                Paginator.Wish.ModifyItem<BookItemNetwork>(
                    matcher = { it.bookId == dto.id && it.type == dto.type },
                    modify = { it.copy(isLiked = dto.isLiked) }
                )
            },
        )
    }
) {}
