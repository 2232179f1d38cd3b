/*
 * Loads pages of books similar to one book and keeps their liked state in sync with favorites
 * changes while the list is shown.
 */
package ru.elretix.droid.dashboard.playwith.paginators

import kotlinx.coroutines.flow.map
import ru.elretix.droid.shared.Constants
import ru.elretix.droid.shared.entity.BookItemNetwork
import ru.elretix.droid.shared.repos.BooksRepository
import ru.elretix.droid.shared.ui.base.elm.Paginator
import ru.elretix.droid.shared.ui.base.elm.Paginator.Wish.ModifyItem
import ru.elretix.droid.shared.utils.Changes

/**
 * Pages are 1-based and become item offsets: page 1 asks from offset 0, and page 3 from 2 ×
 * PAGE_ITEMS_COUNT. Each favorites sync emits a wish that sets isLiked on items whose bookId and
 * type both match.
 */
class SameBooksPaginator(
    bookId: Int,
    type: Constants.TargetType,
    booksRepository: BooksRepository,
    changes: Changes
) : Paginator<BookItemNetwork>(
    getPage = { page, _ -> booksRepository.getSameBooks(bookId, (page - 1) * Constants.Paging.PAGE_ITEMS_COUNT, type) },
    bootstrapper = setOf(
        changes.favoritesChangedFlow.map { sync ->
            ModifyItem(
                matcher = { item -> item.bookId == sync.id && item.type == sync.type },
                modify = { item -> item.copy(isLiked = sync.isLiked) }
            )
        }
    )
)
