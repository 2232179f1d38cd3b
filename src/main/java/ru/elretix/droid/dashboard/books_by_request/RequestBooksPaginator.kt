/*
 * Supplies a Paginator with books for one request, loading each page from the repository by item
 * offset with the container's current filters and query, and updating the liked flag of loaded
 * books whenever a favorites change arrives.
 */
package ru.elretix.droid.dashboard.books_by_request

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.utils.Changes

class RequestBooksPaginator(
    request: String,
    booksRepository: BooksRepository,
    requestBooksContainer: RequestBooksContainer,
    changes: Changes
) : Paginator<BookItemNetwork>(
    { page, _ ->
        // pages are 1-based, 15 books per page
        booksRepository.getBooksByRequest(
            request,
            (page - 1) * Constants.Paging.PAGE_ITEMS_COUNT,
            requestBooksContainer.filters,
            requestBooksContainer.query
        ).let {
            // Each page load overwrites the container's title with the first element of the
            // result, so the title always comes from the latest fetched page.
            requestBooksContainer.title = it.first
            it.second
        }
    },
    setOf(
        changes.favoritesChangedFlow.map { dto ->
            Paginator.Wish.ModifyItem<BookItemNetwork>({ it.bookId == dto.id && it.type == dto.type }) {
                // Only items matching both id and type are replaced, by a copy with the new liked
                // flag.
                it.copy(isLiked = dto.isLiked)
            }
        }
    )
)
